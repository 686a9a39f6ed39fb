/*
 * Base result holding a message and a success flag, which the other BackendResult classes extend.
 * Success defaults to false and message to null until the setters are called.
 */
package com.raldenix.android.cheapCalls.backend;

/**
 * Base class of the backend results
 */
public class BackendResult {

    private String message;
    private boolean success;

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    @Override
    public String toString() {
        return "BackendResult{" +
                "message='" + message + '\'' +
                ", success=" + success +
                '}';
    }

}
