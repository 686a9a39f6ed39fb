/*
 * Whether a purchase notification was processed or was a duplicate, as held by InAppPurchase.
 */
package com.raldenix.android.commons.logging;

public enum ProcessedState {
	PROCESSED, DUPLICATE;
}
