/*
 * Silences logging: log ignores both arguments and debug forwards to it.
 */
package com.rallenix.local.helpers;

public class DebugLog {

    public static void log(String tag, String message) {
        // Logging is disabled
    }

    public static void debug(String tag, String message) {
        log(tag, message);
    }

}
