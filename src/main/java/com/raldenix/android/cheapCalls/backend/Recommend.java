/*
 * Holds referral texts: an id, intro and code texts, an SMS text, and a mail subject and body.
 * Only refId and codeText have getters; the other four are set and appear only in toString.
 */
package com.raldenix.android.cheapCalls.backend;

public class Recommend {
    /**
     * Null until setRefId is called.
     */
    private String refId;
    private String introText;
    private String codeText;
    private String smsText;
    private String mailSubject;
    private String mailBody;

    public String getRefId() {
        return refId;
    }

    public void setRefId(String refId) {
        this.refId = refId;
    }

    public String getCodeText() {
        return codeText;
    }

    public void setIntroText(String introText) {
        this.introText = introText;
    }

    public void setCodeText(String codetext) {
        this.codeText = codetext;
    }

    public void setSmsText(String smstext) {
        this.smsText = smstext;
    }

    public void setMailSubject(String mailSubject) {
        this.mailSubject = mailSubject;
    }

    public void setMailBody(String mailBody) {
        this.mailBody = mailBody;
    }

    @Override
    public String toString() {
        // Uses lower-case labels such as refid and codetext, which differ from the field names.
        return "Recommend{" +
                "refid='" + refId + '\'' +
                ", introtext='" + introText + '\'' +
                ", codetext='" + codeText + '\'' +
                ", smstext='" + smsText + '\'' +
                ", mailsubject='" + mailSubject + '\'' +
                ", mailbody='" + mailBody + '\'' +
                '}';
    }
}
