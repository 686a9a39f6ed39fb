/*
 * Reports verification state: whether the number and the email are verified, the email and number
 * themselves, and an authenticated flag.
 */
package com.raldenix.android.cheapCalls.backend;

public class BackendResultVerificationStatus extends BackendResult {

    /**
     * Set and printed in toString, but no getter returns it.
     */
    private boolean authenticated;
    private boolean numberVerified;
    private boolean emailVerified;
    private String email;
    /**
     * Has a setter and appears in toString, but no getter returns it.
     */
    private String number;

    public void setEmail(String email) {
        this.email = email;
    }

    public void setAuthenticated(boolean authenticated) {
        this.authenticated = authenticated;
    }

    public boolean isNumberVerified() {
        return numberVerified;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public boolean isEmailVerified() {
        return emailVerified;
    }

    public String getEmail() {
        return email;
    }

    public void setNumberVerified(boolean numberVerified) {
        this.numberVerified = numberVerified;
    }

    public void setEmailVerified(boolean emailVerified) {
        this.emailVerified = emailVerified;
    }

    /**
     * Includes every field plus the inherited message and success. This makes it the one place
     * where number and authenticated can be read back.
     */
    @Override
    public String toString() {
        return "BackendResultVerificationStatus [authenticated=" + authenticated
                + ", numberVerified=" + numberVerified + ", emailVerified="
                + emailVerified + ", email=" + email + ", number=" + number
                + ", getMessage()=" + getMessage() + ", isSuccess()="
                + isSuccess() + "]";
    }

}
