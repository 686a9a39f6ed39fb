/*
 * Adds a single method string to the base message and success flag. Its toString prints that
 * string before the base class text.
 */
package com.raldenix.android.cheapCalls.backend;

public class BackendResultAltNumVerifMethod extends BackendResult {

    private String method;

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    @Override
    public String toString() {
        return "BackendResultAltNumVerifMethod{" +
                "method='" + method + '\'' +
                "} " + super.toString();
    }

}
