// Stand-in for Crashlytics Answers' SignUpEvent: not recorded, so its outcome is not kept.
package com.crashlytics.android.answers;

public class SignUpEvent {

    public SignUpEvent putSuccess(boolean success) {
        return this;
    }
}
