/*
 * Registration result holding an auth string, the username and a postRegistrationMessage next to
 * the base message, so two separate messages can be carried. Each string is null until its setter
 * runs.
 */
package com.raldenix.android.cheapCalls.backend;

public class BackendResultRegister extends BackendResult {

    private String auth;
    private String username;
    private String postRegistrationMessage;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPostRegistrationMessage() {
        return postRegistrationMessage;
    }

    public void setPostRegistrationMessage(String postRegistrationMessage) {
        this.postRegistrationMessage = postRegistrationMessage;
    }

    public String getAuth() {
        return auth;
    }

    public void setAuth(String auth) {
        this.auth = auth;
    }

    /**
     * Joins the fields with commas and no space before each name, so the output reads like
     * auth=x,username=y,postRegistrationMessage=z,getMessage()=m, isSuccess()=false].
     */
    @Override
    public String toString() {
        return "BackendResultRegister [auth="
                + auth + ","
                + "username="
                + username + ","
                + "postRegistrationMessage="
                + postRegistrationMessage + ","
                + "getMessage()=" + getMessage()
                + ", isSuccess()=" + isSuccess() + "]";
    }

}
