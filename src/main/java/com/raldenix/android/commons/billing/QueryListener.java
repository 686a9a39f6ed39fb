/*
 * Callback of consumeAsync, posted to the BillingClient creator's thread.
 */
package com.raldenix.android.commons.billing;

/**
 * Receives the end of the consumption of one purchase.
 */
public interface QueryListener {
	void onConsumeFinished(Purchase purchase, BillingResult result);
}
