/*
 * OK listener for the finished-purchase dialog from OwnedItemsListener: it cancels the dialog,
 * then finishes the top-up activity.
 */
package com.raldenix.android.cheapCalls;

import android.content.DialogInterface;

class FinishDialogListener implements DialogInterface.OnClickListener {
    final OwnedItemsListener owner;

    FinishDialogListener(OwnedItemsListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(final DialogInterface dialog, int id) {
        dialog.cancel();
        owner.activity.finish();
    }
}
