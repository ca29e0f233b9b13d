// Stand-in for Crashlytics Answers' InviteEvent: not recorded, so its method is not kept.
package com.crashlytics.android.answers;

public class InviteEvent {

    public InviteEvent putMethod(String method) {
        return this;
    }
}
