/*
 * Receives the outcome of consuming several purchases and either closes the top-up screen or tells
 * the user when the purchase was made. The dialog's OK button finishes the activity through
 * FinishDialogListener.
 */
package com.raldenix.android.cheapCalls;

import android.app.AlertDialog;
import android.text.format.DateFormat;

import com.raldenix.android.commons.billing.OnConsumeMultiFinishedListener;
import com.raldenix.android.commons.billing.Purchase;

import java.util.List;

class OwnedItemsListener implements OnConsumeMultiFinishedListener {
    final TopUpActivity activity;

    OwnedItemsListener(TopUpActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConsumeMultiFinished(List purch, List skus) {
        // If the billing client has been cleared, the callback does nothing at all.
        if (activity.billingClient != null) {
            // With no purchases in the list, the screen closes without a message.
            if (purch.size() < 1) {
                activity.finish();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                // Only the first purchase's time is shown, formatted with the datetime_format
                // string as its pattern.
                CharSequence format = DateFormat.format(activity.getString(R.string.datetime_format), ((Purchase) purch.get(0)).getPurchaseTime());
                final String message = activity.getString(R.string.top_up_inapp_finished_purchase, format);
                builder.setMessage(message);
                builder.setCancelable(false);
                builder.setPositiveButton("ok", new FinishDialogListener(this));
                AlertDialog dialog = builder.create();

                dialog.show();
            }
        }
    }
}
