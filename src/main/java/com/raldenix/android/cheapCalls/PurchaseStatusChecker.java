/*
 * Background job that asks the backend to verify a purchase by token and SKU and posts the outcome
 * code to the activity's purchaseHandler. It starts with code 44 and switches to 45 in three
 * cases: the response is null, it is unsuccessful, or a listed purchase is not accepted. A
 * purchase is accepted when it is purchased or refunded and marked processed or duplicate. For
 * each accepted entry it sets the shared migrationRequired flag, which the handler reads when code
 * 44 arrives.
 */
package com.raldenix.android.cheapCalls;

import android.os.Message;

import com.raldenix.android.cheapCalls.background.BackendClient;
import com.raldenix.android.cheapCalls.backend.BackendResultInAppPurchase;
import com.raldenix.android.commons.inapp.InAppPurchase;
import com.raldenix.android.commons.logging.ProcessedState;
import com.raldenix.android.commons.logging.PurchaseState;

class PurchaseStatusChecker implements Runnable {
    final TopUpActivity activity;
    final String sku;
    final String token;

    PurchaseStatusChecker(TopUpActivity activity, String sku, String token) {
        this.activity = activity;
        this.sku = sku;
        this.token = token;
    }

    @Override
    public void run() {
        Message message = Message.obtain();
        message.what = 44;
        BackendResultInAppPurchase response = BackendClient.getInstance(activity).verifyPurchase(token, sku);
        // If the purchase list is empty, the code stays 44 and the flag is not set, so the handler
        // shows the verification failure dialog.
        if (response != null && response.isSuccess() && response.getPurchases() != null) {
            // The loop never stops early, so one rejected entry yields 45 even after others set
            // the flag; for example, [purchased and processed, canceled] ends at 45.
            for (InAppPurchase purchase : response.getPurchases()) {
                PurchaseState state = purchase.getPurchaseState();
                ProcessedState processed = purchase.getProcessedState();
                if ((state.equals(PurchaseState.PURCHASED) || state.equals(PurchaseState.REFUNDED))
                        && processed.equals(ProcessedState.PROCESSED)) {
                    activity.migrationRequired = true;
                } else if ((state.equals(PurchaseState.PURCHASED) || state.equals(PurchaseState.REFUNDED))
                        && processed.equals(ProcessedState.DUPLICATE)) {
                    activity.migrationRequired = true;
                } else if (state.equals(PurchaseState.CANCELED)) {
                    message.what = 45;
                } else {
                    message.what = 45;
                }
            }
        } else {
            message.what = 45;
        }
        activity.purchaseHandler.sendMessage(message);
    }
}
