/*
 * Callback of queryInventoryAsync, run on the BillingClient creator's thread.
 */
package com.raldenix.android.commons.billing;

/**
 * Receives the owned purchases when the inventory query ends.
 */
public interface InventoryListener {
	void onQueryInventoryFinished(BillingResult result, Inventory inventory);
}
