package android.support.v7;

public class ii {
    public final String a;
    public final String b;

    /**
     * a gets the message body and b the recipient, without the domain suffix.
     */
    public ii(String message, String to) {
        this.a = message;
        this.b = to;
    }
}
