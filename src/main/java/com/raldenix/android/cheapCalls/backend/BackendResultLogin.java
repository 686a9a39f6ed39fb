/*
 * Login result holding a username, an auth token and the invited, authenticated and confirmed
 * flags, alongside the base fields. The strings start null and the flags false until their setters
 * run.
 */
package com.raldenix.android.cheapCalls.backend;

public class BackendResultLogin extends BackendResult {

    private String username;
    private String authToken;
    private boolean invited;
    /**
     * Has a setter but no getter, so it can be read only through toString.
     */
    private boolean authenticated;
    private boolean confirmed;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setInvited(boolean invited) {
        this.invited = invited;
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public boolean isInvited() {
        return invited;
    }

    public void setAuthenticated(boolean authenticated) {
        this.authenticated = authenticated;
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    public void setConfirmed(boolean confirmed) {
        this.confirmed = confirmed;
    }

    /**
     * Prints the token, flags and username with the inherited message and success; confirmed is
     * not part of this text.
     */
    @Override
    public String toString() {
        return "BackendResultLogin [authToken=" + authToken
                + ", invited=" + invited + ", authenticated="
                + authenticated + ", username=" + username + ", getMessage()="
                + getMessage() + ", isSuccess()=" + isSuccess() + "]";
    }

}
