// Stand-in for the Facebook SDK's FacebookRequestError: the Graph error's code and message, or code -1
// when the request failed on the network.
package com.facebook;

public class FacebookRequestError {

    private final int errorCode;
    private final String errorMessage;

    FacebookRequestError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
