package android.support.v7;

import java.io.IOException;

/**
 * A checked IOException that carries only a message, never a cause.
 */
public final class id extends IOException {
    public id(String message) {
        super(message);
    }
}
