/*
 * Callback of launchPurchaseFlow failures (posted) and of handleActivityResult (called directly).
 */
package com.raldenix.android.commons.billing;

/**
 * Receives the end of a purchase flow; the purchase is null unless it was paid.
 */
public interface PurchaseListener {
	void onPurchaseFinished(BillingResult result, Purchase purchase);
}
