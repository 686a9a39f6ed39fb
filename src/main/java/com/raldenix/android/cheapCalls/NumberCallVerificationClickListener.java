/*
 * Forwards a click on the start button to the verification activity, which shows its progress
 * dialog.
 */
package com.raldenix.android.cheapCalls;

import android.view.View;

/**
 * Starts the verification call (call-through or callback) when the start button is clicked.
 */
class NumberCallVerificationClickListener implements View.OnClickListener {
    final NumberCallVerification activity;

    NumberCallVerificationClickListener(NumberCallVerification activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // showProgressDialog is the only step taken from here.
        activity.showProgressDialog();
    }
}
