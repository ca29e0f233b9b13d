// Stand-in for Crashlytics Answers' CustomEvent: not recorded, so its attributes are not kept.
package com.crashlytics.android.answers;

public class CustomEvent {

    public CustomEvent(String eventName) {
    }

    public CustomEvent putCustomAttribute(String key, String value) {
        return this;
    }
}
