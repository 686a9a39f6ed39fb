/*
 * Reacts to the end of the billing client setup: the result sets inAppSupported and decides
 * whether the owned purchases are queried, and the choice of payment method opens in every case.
 */
package com.raldenix.android.cheapCalls;

import com.raldenix.android.commons.billing.BillingResult;
import com.raldenix.android.commons.billing.OnSetupFinishedListener;
import com.raldenix.android.commons.fragments.ItemSelectionDialog;

/**
 * Receives the end of the billing setup: notes whether in-app purchases are supported, has the
 * owned purchases read and offers the ways to top up.
 */
class TopUpBillingListener implements OnSetupFinishedListener {
    final TopUpActivity activity;

    TopUpBillingListener(TopUpActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSetupFinished(BillingResult result) {
        // Kept on the activity, so later steps of the top-up can read whether in-app billing
        // works.
        activity.inAppSupported = result.isSuccess();
        // The inventory is read now, so it is there when the catalogue check needs it.
        if (activity.inAppSupported) {
            // The answer arrives through activity.inventoryListener; the dialog below opens
            // without waiting for it.
            activity.billingClient.queryInventoryAsync(activity.inventoryListener);
        }
        // Positions as onItemSelected case 1 reads them: 0 in-app, 1 external, 2 prepaid code.
        ItemSelectionDialog.show(1, activity, activity.getString(R.string.top_up_payment_title),
                activity.getResources().getStringArray(R.array.top_up_payment_methods), R.drawable.ic_dialog_cheapcalls);
    }
}
