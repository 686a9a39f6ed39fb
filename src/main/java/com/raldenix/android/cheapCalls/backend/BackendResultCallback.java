package com.raldenix.android.cheapCalls.backend;

/**
 * Result of a callback call. Adds the source number to the shared price, error and poll fields.
 */
public class BackendResultCallback extends BackendResultCall {

    private String callbackSourceNumber;

    public void setCallbackSourceNumber(String callbackSourceNumber) {
        this.callbackSourceNumber = callbackSourceNumber;
    }

    public String getCallbackSourceNumber() {
        return callbackSourceNumber;
    }

    @Override
    public String toString() {
        // Reads the base fields through their getters and reads poll directly. minuteFromPackValue
        // is not printed.
        return "BackendResultCallback [callbackSourceNumber=" + callbackSourceNumber
                + ", getErrorCode()=" + getErrorCode2() + ", getTimestamp()="
                + getTimestamp2() + ", getPriceCallDisplayValue()="
                + getPriceCallDisplayValue2() + ", getPriceMinuteDisplayValue()="
                + getPriceMinuteDisplayValue2() + ", isAuthenticated()="
                + isAuthenticated2() + ", getCurrencyCode()=" + getCurrencyCode2()
                + ", getVerifiedNumber()=" + getVerifiedNumber2() + ", getMessage()="
                + getMessage2() + ", poll=" + poll + ", isSuccess()=" + isSuccess2()
                + "]";
    }

}
