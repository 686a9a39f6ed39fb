/*
 * Turns the codes that PurchaseVerificationTask and PurchaseStatusChecker post into billing calls
 * or dialogs on the handler's thread. The builder is created for every message but used only by
 * the dialog branches.
 */
package com.raldenix.android.cheapCalls;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;

class PurchaseHandler extends Handler {
    final TopUpActivity activity;

    PurchaseHandler(TopUpActivity activity) {
        this.activity = activity;
    }

    // 43: purchase verified, 44: status check finished, 45: failure
    @Override
    public void handleMessage(Message message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        switch (message.what) {
            case 43:
                activity.progressDialog.dismiss();
                // ownedListener receives the consumption result and decides whether to close the
                // screen or show the purchase time.
                activity.billingClient.consumeAllAsync(activity.purchaseItems, activity.ownedListener);
                // Cleared after the call, so PurchaseVerificationTask needs a list set again
                // before it can add another purchase.
                activity.purchaseItems = null;
                break;
            case 44:
                activity.progressDialog.dismiss();
                // Set by PurchaseStatusChecker for accepted purchases; it is reset here and the
                // saved activity result is passed to the billing client instead of a dialog.
                if (activity.migrationRequired) {
                    activity.migrationRequired = false;
                    activity.billingClient.handleActivityResult(activity.requestCode, activity.resultCode, activity.resultData);
                    break;
                }
                // Reached when no purchase set the flag, for example with an empty purchase list;
                // OK finishes the activity.
                builder.setMessage(activity.getString(R.string.top_up_inapp_verification_failure));
                builder.setCancelable(false);
                builder.setPositiveButton("ok", new VerificationDialogListener(this));
                AlertDialog dialog1 = builder.create();

                dialog1.show();
                break;
            case 45:
                // Every failure shows the same message, and OK finishes the activity through
                // FailureDialogListener.
                builder.setMessage(activity.getString(R.string.top_up_inapp_failure));
                builder.setCancelable(false);
                builder.setPositiveButton("ok", new FailureDialogListener(this));
                final AlertDialog dialog = builder.create();

                dialog.show();
                break;
            // Other codes are ignored.
            default:
                break;
        }
    }
}
