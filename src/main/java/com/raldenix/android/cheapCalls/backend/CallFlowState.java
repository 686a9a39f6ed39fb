/*
 * Serializable holder for the state of one call flow. It keeps the number in three forms (as
 * submitted, unformatted and validated), the contact lookup key, the verified number and a
 * timestamp. It also keeps flags for background, shortcut and callback calls, roaming acceptance,
 * and whether the flow has started. Every field is a String, long or boolean, so default Java
 * serialization covers the whole object. It only stores values, and callers set them in whatever
 * order they need.
 */
package com.raldenix.android.cheapCalls.backend;

import java.io.Serializable;

public class CallFlowState implements Serializable {

    private String numberToCall;
    private String submittedNumber;
    private String notFormattedNumber;
    private String contactLookupKey;
    /**
     * Explicitly null; like the other reference fields, it stays null until its setter runs.
     */
    private String verifiedNumber = null;
    private boolean isBackgroundCall;
    private boolean isShortcutCall;
    /**
     * Zero until setGotNumberTimestamp is called; the class does not check its unit or range.
     */
    private long gotNumberTimestamp;
    /**
     * False until setCallFlowStarted(true) is called, so a new instance reports a flow that has
     * not started.
     */
    private boolean callFlowStarted = false;
    private boolean isCallback;
    /**
     * False by default, so roaming counts as not accepted until it is set.
     */
    private boolean acceptedRoaming = false;

    public String getNumberToCall() {
        return numberToCall;
    }

    public void setGotNumberTimestamp(long gotNumberTimestamp) {
        this.gotNumberTimestamp = gotNumberTimestamp;
    }

    /**
     * Stores the argument as given; the parameter name says validated, but no check is done here.
     */
    public void setNumberToCall(String validatedNumberToCall) {
        this.numberToCall = validatedNumberToCall;
    }

    public void setBackgroundCall(boolean isBackgroundCall) {
        this.isBackgroundCall = isBackgroundCall;
    }

    public String getSubmittedNumber() {
        return submittedNumber;
    }

    public void setSubmittedNumber(String enteredNumber) {
        this.submittedNumber = enteredNumber;
    }

    public void setShortcutCall(boolean isShortcutCall) {
        this.isShortcutCall = isShortcutCall;
    }

    public String getNotFormattedNumber() {
        return notFormattedNumber;
    }

    public void setNotFormattedNumber(String unformattedNumber) {
        this.notFormattedNumber = unformattedNumber;
    }

    public void setCallFlowStarted(boolean isStarted) {
        this.callFlowStarted = isStarted;
    }

    public String getContactLookupKey() {
        return contactLookupKey;
    }

    public void setContactLookupKey(String contactLookupKey) {
        this.contactLookupKey = contactLookupKey;
    }

    public void setCallback(boolean callback) {
        this.isCallback = callback;
    }

    public void setVerifiedNumber(String verifiedNumber) {
        this.verifiedNumber = verifiedNumber;
    }

    public void setAcceptedRoaming(boolean acceptedRoaming) {
        this.acceptedRoaming = acceptedRoaming;
    }

    public boolean isBackgroundCall() {
        return isBackgroundCall;
    }

    public boolean isShortcutCall() {
        return isShortcutCall;
    }

    public long getGotNumberTimestamp() {
        return gotNumberTimestamp;
    }

    public boolean isCallFlowStarted() {
        return callFlowStarted;
    }

    public boolean isCallback() {
        return isCallback;
    }

    public boolean isAcceptedRoaming() {
        return acceptedRoaming;
    }

    public String getVerifiedNumber() {
        return verifiedNumber;
    }

    @Override
    public String toString() {
        return "CallFlowState ["
                + "numberToCall=" + numberToCall
                + ", submittedNumber=" + submittedNumber
                + ", notFormattedNumber=" + notFormattedNumber
                + ", contactLookupKey=" + contactLookupKey
                + ", verifiedNumber=" + verifiedNumber
                + ", isBackgroundCall=" + isBackgroundCall
                + ", isShortcutCall=" + isShortcutCall
                + ", gotNumberTimestamp=" + gotNumberTimestamp
                + ", callFlowStarted=" + callFlowStarted
                + ", isCallback=" + isCallback
                + ", acceptedRoaming=" + acceptedRoaming + "]";
    }

}
