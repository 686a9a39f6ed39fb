/*
 * Abstract base for call results. On top of the base message and success flag it adds the price
 * display strings, a currency code, an error code, a timestamp, verification details and an
 * optional Poll. It is Serializable; Poll implements Serializable, and enums are serializable by
 * the language. Because BackendResult itself is not Serializable, Java serialization restores
 * message and success through its no-argument constructor, so they come back as null and false.
 * BackendResultCallback and BackendResultCallthru each add one number field to it.
 */
package com.raldenix.android.cheapCalls.backend;

import java.io.Serializable;

public abstract class BackendResultCall extends BackendResult implements Serializable {

    protected long timestamp;

    /**
     * Null until setErrorCode is called.
     */
    protected BackendErrorCode errorCode;

    protected String priceCallDisplayValue;
    protected String priceMinuteDisplayValue;
    protected String minuteFromPackValue;
    protected String currencyCode;

    /**
     * Starts true, so a result counts as authenticated unless setAuthenticated(false) is called.
     */
    protected boolean authenticated = true;
    protected String verifiedNumber;

    /**
     * May stay null when no poll is attached; toString then prints poll=null.
     */
    protected Poll poll;

    public BackendErrorCode getErrorCode() {
        return errorCode;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setPoll(Poll poll) {
        this.poll = poll;
    }

    public void setErrorCode(BackendErrorCode errorCode) {
        this.errorCode = errorCode;
    }

    public void setPriceCallDisplayValue(String priceCallDisplayValue) {
        this.priceCallDisplayValue = priceCallDisplayValue;
    }

    public void setAuthenticated(boolean authenticated) {
        this.authenticated = authenticated;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setPriceMinuteDisplayValue(String priceMinuteDisplayValue) {
        this.priceMinuteDisplayValue = priceMinuteDisplayValue;
    }

    public String getPriceCallDisplayValue() {
        return priceCallDisplayValue;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public String getPriceMinuteDisplayValue() {
        return priceMinuteDisplayValue;
    }

    public void setVerifiedNumber(String verifiedNumber) {
        this.verifiedNumber = verifiedNumber;
    }

    public void setMinuteFromPackValue(String minuteFromPackValue) {
        this.minuteFromPackValue = minuteFromPackValue;
    }

    public boolean isAuthenticated() {
        return authenticated;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public String getVerifiedNumber() {
        return verifiedNumber;
    }

    public String getMinuteFromPackValue() {
        return minuteFromPackValue;
    }

    public Poll getPoll() {
        return poll;
    }

    /**
     * Lists the fields directly but reads message and success through the inherited getters, since
     * those fields are private to BackendResult.
     */
    @Override
    public String toString() {
        return "BackendResultCall [timestamp=" + timestamp
                + ", errorCode=" + errorCode + ", priceCallDisplayValue="
                + priceCallDisplayValue + ", priceMinuteDisplayValue="
                + priceMinuteDisplayValue + ", minuteFromPackValue="
                + minuteFromPackValue + ", currencyCode=" + currencyCode
                + ", authenticated=" + authenticated + ", verifiedNumber="
                + verifiedNumber + ", getMessage()=" + getMessage()
                + ", poll=" + poll + ", isSuccess()=" + isSuccess() + "]";
    }

}
