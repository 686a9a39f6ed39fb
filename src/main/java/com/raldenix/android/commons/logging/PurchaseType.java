/*
 * The four kinds of purchase an InAppProduct can carry, UNKNOWN included.
 */
package com.raldenix.android.commons.logging;

public enum PurchaseType {
	MANAGED, UNMANAGED, SUBSCRIPTION, UNKNOWN;
}
