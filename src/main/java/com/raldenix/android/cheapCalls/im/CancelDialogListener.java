/*
 * Handles a dialog button click by cancelling that dialog, whichever button was pressed; the
 * fragment is only stored.
 */
package com.raldenix.android.cheapCalls.im;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {
    final ChatDetailFragment fragment;

    CancelDialogListener(ChatDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
