/*
 * OK listener for the verification failure dialog from PurchaseHandler: it cancels the dialog,
 * then finishes the top-up activity that the handler refers to.
 */
package com.raldenix.android.cheapCalls;

import android.content.DialogInterface;

class VerificationDialogListener implements DialogInterface.OnClickListener {
    final PurchaseHandler handler;

    VerificationDialogListener(PurchaseHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
        handler.activity.finish();
    }
}
