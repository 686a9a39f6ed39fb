/*
 * Describes one call request carrying an auth token and a submitted number. Because the
 * constructor is private, requests are built through the two static factories.
 * createCallthruRequest leaves dryRun, priceTimestamp and callbackNumber at their defaults of
 * false and null, while createCallbackRequest sets every field. The setters stay public, so a
 * request can still be changed after it is built.
 */
package com.raldenix.android.cheapCalls.backend;

public class CallRequest {

    private boolean callback;
    private boolean dryRun;
    private boolean acceptedRoaming;
    /**
     * A boxed Long, so it can be null, as it is in every callthru request. getPriceTimestamp
     * returns it unchanged, and unboxing a null value would throw.
     */
    private Long priceTimestamp;
    private String callbackNumber;
    private String submittedNumber;
    private String authToken;

    /**
     * Private, so outside code can create requests only through the factory methods below.
     */
    private CallRequest() {
    }

    public static CallRequest createCallthruRequest(String submittedNumber, String authToken, boolean acceptedRoaming) {
        CallRequest request = new CallRequest();
        request.setCallback(false);
        request.setSubmittedNumber(submittedNumber);
        request.setAuthToken(authToken);
        request.setAcceptedRoaming(acceptedRoaming);
        return request;
    }

    /**
     * Sets callback to true and copies each argument. For example, createCallbackRequest(true,
     * null, a, b, t, false) gives a dry-run callback request with no price timestamp.
     */
    public static CallRequest createCallbackRequest(boolean isDryRun, Long priceTimestamp,
                                                    String callbackNumber, String submittedNumber,
                                                    String authToken, boolean acceptedRoaming) {

        CallRequest request = new CallRequest();
        request.setCallback(true);
        request.setDryRun(isDryRun);
        request.setPriceTimestamp(priceTimestamp);
        request.setCallbackNumber(callbackNumber);
        request.setSubmittedNumber(submittedNumber);
        request.setAuthToken(authToken);
        request.setAcceptedRoaming(acceptedRoaming);
        return request;
    }

    public void setPriceTimestamp(Long priceTimestamp) {
        this.priceTimestamp = priceTimestamp;
    }

    public void setCallbackNumber(String callbackNumber) {
        this.callbackNumber = callbackNumber;
    }

    public void setCallback(boolean callback) {
        this.callback = callback;
    }

    public boolean isCallback() {
        return callback;
    }

    public void setSubmittedNumber(String submittedNumber) {
        this.submittedNumber = submittedNumber;
    }

    public void setDryRun(boolean isDryRun) {
        this.dryRun = isDryRun;
    }

    public boolean isDryRun() {
        return dryRun;
    }

    public Long getPriceTimestamp() {
        return priceTimestamp;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public void setAcceptedRoaming(boolean acceptedRoaming) {
        this.acceptedRoaming = acceptedRoaming;
    }

    public String getCallbackNumber() {
        return callbackNumber;
    }

    public String getSubmittedNumber() {
        return submittedNumber;
    }

    public String getAuthToken() {
        return authToken;
    }

    public boolean isAcceptedRoaming() {
        return acceptedRoaming;
    }

    /**
     * Prints the callback flag under the label isCallback and dryRun under the label dryrun.
     */
    @Override
    public String toString() {
        return "CallRequest [isCallback=" + callback + ", dryrun=" + dryRun
                + ", acceptedRoaming=" + acceptedRoaming + ", priceTimestamp="
                + priceTimestamp + ", callbackNumber=" + callbackNumber + ", submittedNumber="
                + submittedNumber + ", authToken=" + authToken + "]";
    }

}
