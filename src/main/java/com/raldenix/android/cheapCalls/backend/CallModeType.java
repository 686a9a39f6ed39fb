/*
 * The two call modes; CallMode.getAllModes lists them in this order.
 */
package com.raldenix.android.cheapCalls.backend;

public enum CallModeType {
    CALLTHRU,
    CALLBACK;
}
