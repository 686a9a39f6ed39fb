/*
 * Button listener for the newsletter error dialog that NewsletterHandler builds; pressing it only
 * cancels that dialog.
 */
package com.raldenix.android.cheapCalls;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {
    final NewsletterHandler handler;

    DismissDialogListener(NewsletterHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
