// Stand-in for the in-app billing helper of the TrivialDrive sample (com.example.android.trivialdrivesample.util),
// which is not available here: it reaches no billing service and answers unpaid. Only a test can mark a purchase.
package com.example.android.trivialdrivesample.util;

/** The outcome of a billing call: a response code (0 is success) and a message. */
public class IabResult {

    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public int getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return response == IabHelper.RESPONSE_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + message + " (response " + response + ")";
    }
}
