/*
 * OK listener for the purchase failure dialog from PurchaseHandler: it cancels the dialog, then
 * finishes the top-up activity the handler refers to.
 */
package com.raldenix.android.cheapCalls;

import android.content.DialogInterface;

class FailureDialogListener implements DialogInterface.OnClickListener {
    final PurchaseHandler handler;

    FailureDialogListener(PurchaseHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onClick(final DialogInterface dialog, int id) {
        dialog.cancel();
        handler.activity.finish();
    }
}
