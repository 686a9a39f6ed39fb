/*
 * Dialog button listener that closes the top-up screen by finishing its activity, whatever button
 * of the dialog is pressed.
 */
package com.raldenix.android.cheapCalls;

import android.content.DialogInterface;

class CloseOnClickListener implements DialogInterface.OnClickListener {
    final TopUpActivity activity;

    CloseOnClickListener(TopUpActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
