package android.support.v7;

public class SendMessageEvent {
    public final String message;
    public final String to;

    /**
     * to is the recipient, without the domain suffix.
     */
    public SendMessageEvent(String message, String to) {
        this.message = message;
        this.to = to;
    }
}
