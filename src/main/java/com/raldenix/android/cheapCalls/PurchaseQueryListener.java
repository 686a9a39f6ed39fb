/*
 * Callback for consuming one purchase: the top-up activity closes only when consumption succeeds
 * and the billing client is still set; otherwise the activity stays open with no message.
 */
package com.raldenix.android.cheapCalls;

import com.raldenix.android.commons.billing.BillingResult;
import com.raldenix.android.commons.billing.OnConsumeFinishedListener;
import com.raldenix.android.commons.billing.Purchase;

class PurchaseQueryListener implements OnConsumeFinishedListener {
    final TopUpActivity activity;

    PurchaseQueryListener(TopUpActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConsumeFinished(Purchase query, BillingResult result) {
        if (activity.billingClient != null && result.isSuccess()) {
            activity.finish();
        }
    }
}
