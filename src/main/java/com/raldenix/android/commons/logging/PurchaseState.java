/*
 * The three states a purchase can be in, as held by InAppPurchase.
 */
package com.raldenix.android.commons.logging;

public enum PurchaseState {
	PURCHASED, CANCELED, REFUNDED;
}
