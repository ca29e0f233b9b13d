/*
 * Holds a message and its sender in final fields, set once when built.
 */
package android.support.v7;

public class MessageReceivedEvent {
    public final String from;
    public final String message;

    /**
     * The message comes first and the sender second, the reverse of the field order.
     */
    public MessageReceivedEvent(String message, String from) {
        this.message = message;
        this.from = from;
    }
}
