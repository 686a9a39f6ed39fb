/*
 * Background job that sends a purchase's data and signature to the backend and posts code 43 or 45
 * to the activity's purchaseHandler. The first listed entry that is purchased or refunded and
 * marked processed or duplicate adds this purchase to the activity's purchaseItems and ends the
 * loop. The handler then consumes every collected item.
 */
package com.raldenix.android.cheapCalls;

import android.os.Message;

import com.raldenix.android.cheapCalls.background.BackendClient;
import com.raldenix.android.cheapCalls.backend.BackendResultInAppPurchase;
import com.raldenix.android.commons.billing.Purchase;
import com.raldenix.android.commons.inapp.InAppPurchase;
import com.raldenix.android.commons.logging.ProcessedState;
import com.raldenix.android.commons.logging.PurchaseState;

class PurchaseVerificationTask implements Runnable {
    final TopUpActivity activity;
    final Purchase purchase;

    PurchaseVerificationTask(TopUpActivity activity, Purchase purchase) {
        this.activity = activity;
        this.purchase = purchase;
    }

    @Override
    public void run() {
        Message message = Message.obtain();
        // Starts as failure, so a null, unsuccessful or empty response is reported as 45.
        message.what = 45;
        BackendResultInAppPurchase response = BackendClient.getInstance(activity).verifyPurchase(purchase.getPurchaseData(), purchase.getSignature());
        if (response != null && response.isSuccess() && response.getPurchases() != null) {
            for (InAppPurchase iapurchase : response.getPurchases()) {
                PurchaseState state = iapurchase.getPurchaseState();
                ProcessedState processed = iapurchase.getProcessedState();
                final String orderId = iapurchase.getOrderId();
                if ((state.equals(PurchaseState.PURCHASED) || state.equals(PurchaseState.REFUNDED))
                        && processed.equals(ProcessedState.PROCESSED)) {
                    // purchaseItems must not be null here; PurchaseHandler sets it to null after
                    // each consumption.
                    activity.purchaseItems.add(purchase);
                    message.what = 43;
                    // Stopping at the first accepted entry overrides an earlier rejection, so
                    // [canceled, purchased and processed] gives 43.
                    break;
                } else if ((state.equals(PurchaseState.PURCHASED) || state.equals(PurchaseState.REFUNDED))
                        && processed.equals(ProcessedState.DUPLICATE)) {
                    activity.purchaseItems.add(purchase);
                    message.what = 43;
                    break;
                } else {
                    message.what = 45;
                }
            }
        }
        activity.purchaseHandler.sendMessage(message);
    }
}
