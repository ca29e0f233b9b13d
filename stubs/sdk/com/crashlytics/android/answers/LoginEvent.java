// Stand-in for Crashlytics Answers' LoginEvent: not recorded, so its outcome is not kept.
package com.crashlytics.android.answers;

public class LoginEvent {

    public LoginEvent putSuccess(boolean success) {
        return this;
    }
}
