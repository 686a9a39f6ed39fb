/*
 * Callback of startSetup, called on the caller's thread before startSetup returns.
 */
package com.raldenix.android.commons.billing;

/**
 * Receives the end of the billing setup; a failed result means in-app billing is not available.
 */
public interface OnSetupFinishedListener {
	void onSetupFinished(BillingResult result);
}
