/*
 * Click listener that starts NumberVerification through its launch method, using the code entry
 * screen.
 */
package com.raldenix.android.cheapCalls;

import android.view.View;

class NumberVerificationClickListener implements View.OnClickListener {
    final VerificationCodeEntry entry;

    NumberVerificationClickListener(VerificationCodeEntry entry) {
        this.entry = entry;
    }

    @Override
    public void onClick(View v) {
        NumberVerification.launch(entry);
    }
}
