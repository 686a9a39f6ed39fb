/*
 * Call result that adds callbackSourceNumber to the shared call fields of BackendResultCall.
 */
package com.raldenix.android.cheapCalls.backend;

public class BackendResultCallback extends BackendResultCall {

    /**
     * Null until setCallbackSourceNumber is called.
     */
    private String callbackSourceNumber;

    public void setCallbackSourceNumber(String callbackSourceNumber) {
        this.callbackSourceNumber = callbackSourceNumber;
    }

    public String getCallbackSourceNumber() {
        return callbackSourceNumber;
    }

    /**
     * Builds the text from the inherited getters rather than calling super.toString, and reads
     * poll directly as a protected field. minuteFromPackValue does not appear in this text.
     */
    @Override
    public String toString() {
        return "BackendResultCallback [callbackSourceNumber=" + callbackSourceNumber
                + ", getErrorCode()=" + getErrorCode() + ", getTimestamp()="
                + getTimestamp() + ", getPriceCallDisplayValue()="
                + getPriceCallDisplayValue() + ", getPriceMinuteDisplayValue()="
                + getPriceMinuteDisplayValue() + ", isAuthenticated()="
                + isAuthenticated() + ", getCurrencyCode()=" + getCurrencyCode()
                + ", getVerifiedNumber()=" + getVerifiedNumber() + ", getMessage()="
                + getMessage() + ", poll=" + poll + ", isSuccess()=" + isSuccess()
                + "]";
    }

}
