/*
 * Inventory query callback that stores the returned inventory on the top-up activity without
 * checking the result, so the stored value is whatever the billing layer passed, failed queries
 * included.
 */
package com.raldenix.android.cheapCalls;

import com.raldenix.android.commons.billing.BillingResult;
import com.raldenix.android.commons.billing.Inventory;
import com.raldenix.android.commons.billing.QueryInventoryFinishedListener;

class PurchaseResultSetter implements QueryInventoryFinishedListener {
    final TopUpActivity activity;

    PurchaseResultSetter(TopUpActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onQueryInventoryFinished(BillingResult result, Inventory inv) {
        activity.inventory = inv;
    }
}
