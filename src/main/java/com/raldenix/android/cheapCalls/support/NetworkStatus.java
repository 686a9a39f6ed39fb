/*
 * Result of a network check: no country codes, roaming, or neither.
 */
package com.raldenix.android.cheapCalls.support;

public enum NetworkStatus {

    NETWORK_OK,
    NO_NETWORK,
    FOREIGN_NETWORK

}
