// Stand-in for Crashlytics Answers: events are not recorded.
package com.crashlytics.android.answers;

public class Answers {

    private static final Answers INSTANCE = new Answers();

    public static Answers getInstance() {
        return INSTANCE;
    }

    /**
     * Empty, unlike Answers, which records the login event.
     */
    public void logLogin(LoginEvent event) {
    }

    public void logSignUp(SignUpEvent event) {
    }

    public void logCustom(CustomEvent event) {
    }

    public void logInvite(InviteEvent event) {
    }

    public void logShare(ShareEvent event) {
    }
}
