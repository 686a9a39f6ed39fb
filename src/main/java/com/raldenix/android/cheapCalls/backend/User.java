package com.raldenix.android.cheapCalls.backend;

/**
 * Holder for account data. Every String field starts null and every boolean starts false until a
 * setter is called.
 */
public class User {
    private String email;
    /**
     * Kept as a String as received, so no arithmetic is done on it here.
     */
    private String amount;
    private String refId;
    private boolean emailVerified;
    private boolean numberVerified;
    private String verifiedNumber;
    private boolean migratedTeleson;
    private String numberNote;
    private String countryCode;
    /**
     * Kept as a String as received. Nothing in this class parses it.
     */
    private String lastLogin;
    private String locale;
    private boolean canEditUser;
    private boolean newsletter;
    private String newsLetterBonus;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setEmailVerified(boolean emailVerified) {
        this.emailVerified = emailVerified;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setNumberVerified(boolean numberVerified) {
        this.numberVerified = numberVerified;
    }

    public String getRefId() {
        return refId;
    }

    public void setRefId(String refId) {
        this.refId = refId;
    }

    public void setMigratedTeleson(boolean migratedTeleson) {
        this.migratedTeleson = migratedTeleson;
    }

    public void setVerifiedNumber(String verifiedNumber) {
        this.verifiedNumber = verifiedNumber;
    }

    public void setNewsletter(boolean newsletter) {
        this.newsletter = newsletter;
    }

    public boolean isEmailVerified() {
        return emailVerified;
    }

    public void setNumberNote(String numberNote) {
        this.numberNote = numberNote;
    }

    public void setCanEditUser(boolean canEditUser) {
        this.canEditUser = canEditUser;
    }

    public boolean isNumberVerified() {
        return numberVerified;
    }

    public String getVerifiedNumber() {
        return verifiedNumber;
    }

    public void setNewsLetterBonus(String newsLetterBonus) {
        this.newsLetterBonus = newsLetterBonus;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public boolean isMigratedTeleson() {
        return migratedTeleson;
    }

    public String getNumberNote() {
        return numberNote;
    }

    public void setLastLogin(String lastLogin) {
        this.lastLogin = lastLogin;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public String getNewsLetterBonus() {
        return newsLetterBonus;
    }

    public boolean isNewsletter() {
        return newsletter;
    }

    /**
     * Flips the flag and returns the new value. For example, a stored false becomes true and true
     * is returned.
     */
    public boolean toggleNewsletter() {
        this.newsletter = !newsletter;
        return newsletter;
    }

    public String getLastLogin() {
        return lastLogin;
    }

    public String getLocale() {
        return locale;
    }

    public boolean isCanEditUser() {
        return canEditUser;
    }

    /**
     * True only when both the email and the number are verified.
     */
    public boolean isFullyVerified() {
        return emailVerified && numberVerified;
    }

    /**
     * Exclusive or of the two flags: true when exactly one is verified, false when both or neither
     * are.
     */
    public boolean isExactlyOneVerified() {
        return (emailVerified && !numberVerified) || (!emailVerified && numberVerified);
    }

    @Override
    public String toString() {
        // numberNote, countryCode, lastLogin and locale are not included in this text.
        return "User [email=" + email + ", amount=" + amount
                + ", refId=" + refId + ", emailVerified=" + emailVerified
                + ", numberVerified=" + numberVerified + ", verifiedNumber="
                + verifiedNumber + ", migratedTeleson=" + migratedTeleson
                + ", canEditUser=" + canEditUser + ", newsletter=" + newsletter
                + ", newsLetterBonus=" + newsLetterBonus + "]";
    }

}
