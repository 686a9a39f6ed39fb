/*
 * Background job that gets a nonce from the backend for the stored auth token, then starts the
 * billing purchase flow for the given product with that nonce.
 */
package com.raldenix.android.cheapCalls;

import com.raldenix.android.cheapCalls.background.BackendClient;
import com.raldenix.android.cheapCalls.support.AppPrefs;
import com.raldenix.android.commons.inapp.InAppProduct;

class PurchaseRequestRunnable implements Runnable {
    final TopUpActivity activity;
    final InAppProduct product;

    PurchaseRequestRunnable(TopUpActivity activity, InAppProduct product) {
        this.activity = activity;
        this.product = product;
    }

    @Override
    public void run() {
        // getNonce().toString() turns the nonce into the string form that the billing client
        // takes.
        String nonce = BackendClient.getInstance(activity).getInAppNonce(AppPrefs.getAuthToken(activity)).getNonce().toString();
        // Request code 42. The outcome goes to the activity's purchaseListener.
        activity.billingClient.launchPurchaseFlow(activity, product.getProductId(), 42, activity.purchaseListener, nonce);
    }
}
