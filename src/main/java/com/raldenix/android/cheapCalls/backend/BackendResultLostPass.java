/*
 * Adds no fields; it only gives the base message and success flag their own toString.
 */
package com.raldenix.android.cheapCalls.backend;

public class BackendResultLostPass extends BackendResult {

    @Override
    public String toString() {
        return "BackendResultLostPass [getMessage()=" + getMessage()
                + ", isSuccess()=" + isSuccess() + "]";
    }

}
