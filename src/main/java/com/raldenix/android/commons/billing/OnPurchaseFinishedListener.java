package com.raldenix.android.commons.billing;

/**
 * {@link PurchaseListener} under its longer name.
 */
public interface OnPurchaseFinishedListener extends PurchaseListener {
}
