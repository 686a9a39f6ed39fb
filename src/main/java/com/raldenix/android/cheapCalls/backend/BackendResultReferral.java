/*
 * Adds only an authenticated flag, false by default, to the base message and success flag;
 * toString prints all three.
 */
package com.raldenix.android.cheapCalls.backend;

public class BackendResultReferral extends BackendResult {

    private boolean authenticated;

    public void setAuthenticated(boolean authenticated) {
        this.authenticated = authenticated;
    }

    public boolean isAuthenticated() {
        return authenticated;
    }

    @Override
    public String toString() {
        return "BackendResultReferral [authenticated=" + authenticated
                + ", getMessage()=" + getMessage() + ", isSuccess()="
                + isSuccess() + "]";
    }

}
