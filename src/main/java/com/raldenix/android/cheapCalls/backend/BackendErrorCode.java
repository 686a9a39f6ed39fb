/*
 * Enumerates the error kinds that a BackendResultCall stores in its errorCode field.
 */
package com.raldenix.android.cheapCalls.backend;

public enum BackendErrorCode {
    WARNING,
    ERROR,
    CALLBACK_ONLY,
    ROAMING,
    NUMBER_VERIFICATION_REQUIRED;

}
