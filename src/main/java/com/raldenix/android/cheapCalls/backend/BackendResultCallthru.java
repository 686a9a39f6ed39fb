/*
 * Call result that adds numberToCall to the shared call fields of BackendResultCall, in parallel
 * with BackendResultCallback.
 */
package com.raldenix.android.cheapCalls.backend;

public class BackendResultCallthru extends BackendResultCall {

    /**
     * Null until setNumberToCall is called.
     */
    private String numberToCall;

    public void setNumberToCall(String numberToCall) {
        this.numberToCall = numberToCall;
    }

    public String getNumberToCall() {
        return numberToCall;
    }

    /**
     * Built from the inherited getters plus the protected poll field; minuteFromPackValue is not
     * part of this text.
     */
    @Override
    public String toString() {
        return "BackendResultCallthru [numberToCall=" + numberToCall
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
