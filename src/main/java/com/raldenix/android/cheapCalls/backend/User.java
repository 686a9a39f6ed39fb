/*
 * Holds a user's account data: email, amount, referral id, verification flags and verified number,
 * pack values, a note, edit permission and newsletter state. String fields start null and flags
 * false until set. isFullyVerified and isExactlyOneVerified combine the email and number flags,
 * and toggleNewsletter flips the newsletter flag and returns it.
 */
package com.raldenix.android.cheapCalls.backend;

public class User {
    private String email;
    /**
     * Kept as the string it was given; this class does no numeric parsing.
     */
    private String amount;
    private String refId;
    private boolean emailVerified;
    /**
     * numberVerified and verifiedNumber are set separately, so nothing here keeps them consistent
     * with each other.
     */
    private boolean numberVerified;
    private String verifiedNumber;
    private boolean migratedTeleson;
    private String numberNote;
    private String packTel;
    private String packSms;
    private String packUnits;
    private boolean canEditUser;
    /**
     * False by default; setNewsletter and toggleNewsletter are the two ways to change it.
     */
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

    public void setPackTel(String packTel) {
        this.packTel = packTel;
    }

    public boolean isMigratedTeleson() {
        return migratedTeleson;
    }

    public String getNumberNote() {
        return numberNote;
    }

    public void setPackSms(String packSms) {
        this.packSms = packSms;
    }

    public String getPackTel() {
        return packTel;
    }

    public void setPackUnits(String packUnits) {
        this.packUnits = packUnits;
    }

    public String getNewsLetterBonus() {
        return newsLetterBonus;
    }

    public boolean isNewsletter() {
        return newsletter;
    }

    /**
     * Inverts newsletter and returns the new value, so two calls restore the original. For
     * example, false becomes true and true is returned.
     */
    public boolean toggleNewsletter() {
        this.newsletter = !newsletter;
        return newsletter;
    }

    public String getPackSms() {
        return packSms;
    }

    public String getPackUnits() {
        return packUnits;
    }

    public boolean isCanEditUser() {
        return canEditUser;
    }

    /**
     * True only when both flags are true; with the email verified and the number not, it returns
     * false.
     */
    public boolean isFullyVerified() {
        return emailVerified && numberVerified;
    }

    /**
     * Exclusive or of the two flags: true when exactly one is verified, and false when both or
     * neither are. For example, emailVerified=true with numberVerified=false gives true.
     */
    public boolean isExactlyOneVerified() {
        return (emailVerified && !numberVerified) || (!emailVerified && numberVerified);
    }

    @Override
    public String toString() {
        // numberNote, packTel, packSms and packUnits are not included in this text.
        return "User [email=" + email + ", amount=" + amount
                + ", refId=" + refId + ", emailVerified=" + emailVerified
                + ", numberVerified=" + numberVerified + ", verifiedNumber="
                + verifiedNumber + ", migratedTeleson=" + migratedTeleson
                + ", canEditUser=" + canEditUser + ", newsletter=" + newsletter
                + ", newsLetterBonus=" + newsLetterBonus + "]";
    }

}
