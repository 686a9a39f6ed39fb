/*
 * Dialog button listener that finishes the top-up activity, whatever button of the dialog is
 * pressed.
 */
package com.raldenix.android.cheapCalls;

import android.content.DialogInterface;

class ExitOnClickListener implements DialogInterface.OnClickListener {
    final TopUpActivity activity;

    ExitOnClickListener(TopUpActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
