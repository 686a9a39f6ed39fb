/*
 * Callback of consumeAllAsync; it receives the very list passed in, posted to the client's thread.
 */
package com.raldenix.android.commons.billing;

import java.util.List;

/**
 * Receives the end of the consumption of several purchases, with one result per purchase in the
 * same order.
 */
public interface OwnedListener {
	void onConsumeMultiFinished(List<Purchase> purchases, List<BillingResult> results);
}
