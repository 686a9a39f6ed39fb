/*
 * Carries a boxed Long nonce, which stays null when none is set. It also has an authenticated flag
 * that can be set but is read back only through toString.
 */
package com.raldenix.android.cheapCalls.backend;

public class BackendResultInAppNonce extends BackendResult {

    private Long nonce;
    private boolean authenticated;

    public Long getNonce() {
        return nonce;
    }

    public void setNonce(Long nonce) {
        this.nonce = nonce;
    }

    public void setAuthenticated(boolean authenticated) {
        this.authenticated = authenticated;
    }

    @Override
    public String toString() {
        return "BackendResultInAppNonce [nonce=" + nonce + ", authenticated="
                + authenticated + ", getMessage()=" + getMessage() + ", isSuccess()="
                + isSuccess() + "]";
    }

}
