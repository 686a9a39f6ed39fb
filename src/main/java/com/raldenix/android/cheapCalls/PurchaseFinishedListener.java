/*
 * Called when the billing purchase flow ends: it closes the progress dialog, logs the outcome, and
 * for a successful purchase starts consuming it, with the activity's queryListener as the
 * callback.
 */
package com.raldenix.android.cheapCalls;

import android.util.Log;

import com.raldenix.android.commons.billing.BillingResult;
import com.raldenix.android.commons.billing.OnPurchaseFinishedListener;
import com.raldenix.android.commons.billing.Purchase;

class PurchaseFinishedListener implements OnPurchaseFinishedListener {
    final TopUpActivity activity;

    PurchaseFinishedListener(TopUpActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPurchaseFinished(BillingResult result, Purchase purchase) {
        // Dismissed first, whatever the outcome.
        activity.progressDialog.dismiss();
        // A null purchase is logged with "-" in place of the SKU.
        Log.i("CHEAP_CALLS", "purchase finished, success = " + result.isSuccess() + ", SKU = " + (purchase == null ? "-" : purchase.getSku()));
        // A failed flow, a null purchase or a cleared billing client stops here, and only the log
        // line is written.
        if (activity.billingClient != null && result.isSuccess() && purchase != null) {
            activity.billingClient.consumeAsync(purchase, activity.queryListener);
        }
    }
}
