/*
 * Carries a callthruNumber string alongside the base message and success flag. The number is null
 * until setCallthruNumber is called, and toString prints it ahead of the base fields.
 */
package com.raldenix.android.cheapCalls.backend;

public class BackendResultCallVerification extends BackendResult {

    private String callthruNumber;

    public String getCallthruNumber() {
        return callthruNumber;
    }

    public void setCallthruNumber(String callthruNumber) {
        this.callthruNumber = callthruNumber;
    }

    @Override
    public String toString() {
        return "BackendResultCallVerification{" +
                "callthruNumber='" + callthruNumber + '\'' +
                "} " + super.toString();
    }

}
