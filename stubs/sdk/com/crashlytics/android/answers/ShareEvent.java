// Stand-in for Crashlytics Answers' ShareEvent: not recorded, so its method is not kept.
package com.crashlytics.android.answers;

public class ShareEvent {

    public ShareEvent putMethod(String method) {
        return this;
    }
}
