/*
 * A response code with a message that has the code appended. Success means exactly code 0, so any
 * store error or negative helper code is a failure.
 */
package jp.cytatix.pocolondungeons.lib.InAppBilling;

/**
 * Outcome of an in-app billing operation: a billing response code (0 is success) and a message.
 */
public class IabResult {

    int mResponse;
    String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        // For example, new IabResult(-1005, "Purchase canceled or failed") stores "Purchase
        // canceled or failed (response: -1005)".
        mMessage = message + " (response: " + response + ")";
    }

    public int getResponse() {
        return mResponse;
    }

    public String getMessage() {
        return mMessage;
    }

    public boolean isSuccess() {
        return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    public String toString() {
        return "IabResult: " + getMessage();
    }
}
