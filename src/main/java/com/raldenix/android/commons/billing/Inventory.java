/*
 * Maps product ids to owned purchases for lookup after an inventory query; only package code such
 * as BillingClient adds entries.
 */
package com.raldenix.android.commons.billing;

import java.util.HashMap;
import java.util.Map;

/**
 * The purchases the store reports as owned and not yet consumed, by product id.
 */
public class Inventory {
	Map<String, Purchase> purchases = new HashMap<String, Purchase>();

	public boolean hasPurchase(String sku) {
		return purchases.containsKey(sku);
	}

	/**
	 * Returns null when the product is not owned.
	 */
	public Purchase getPurchase(String sku) {
		return purchases.get(sku);
	}

	void addPurchase(Purchase purchase) {
		// Keyed by getSku, so a later purchase with the same product id replaces the earlier one.
		purchases.put(purchase.getSku(), purchase);
	}

}
