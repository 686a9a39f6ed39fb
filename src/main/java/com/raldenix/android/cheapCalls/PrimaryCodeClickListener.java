/*
 * Button listener for the call code field: hides the keyboard from that field, then submits its
 * text with the flag true, where the text code listeners pass false.
 */
package com.raldenix.android.cheapCalls;

import android.view.View;

import com.raldenix.android.cheapCalls.support.CallUtils;

class PrimaryCodeClickListener implements View.OnClickListener {
    final VerificationCodeEntry entry;

    PrimaryCodeClickListener(VerificationCodeEntry entry) {
        this.entry = entry;
    }

    @Override
    public void onClick(View view) {
        CallUtils.hideKeyboard(entry, entry.callCodeInput);
        entry.submitCode(entry.callCodeInput, true);
    }
}
