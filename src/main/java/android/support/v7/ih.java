package android.support.v7;

public class ih {
    public final String b;
    public final String a;

    /**
     * a gets the message body and b the sender, whatever the declaration order.
     */
    public ih(String message, String from) {
        this.a = message;
        this.b = from;
    }
}
