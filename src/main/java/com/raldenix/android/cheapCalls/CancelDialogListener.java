/*
 * Dialog button listener that just cancels the dialog whose button was pressed, whatever the
 * button index.
 */
package com.raldenix.android.cheapCalls;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {
    final CheapCalls calls;

    CancelDialogListener(CheapCalls calls) {
        this.calls = calls;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
