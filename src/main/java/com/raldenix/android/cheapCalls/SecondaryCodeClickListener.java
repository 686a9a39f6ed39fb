/*
 * Button listener for the text code field: hides the keyboard from that field, then submits its
 * text with the flag false, where the call code listeners pass true.
 */
package com.raldenix.android.cheapCalls;

import android.view.View;

import com.raldenix.android.cheapCalls.support.CallUtils;

class SecondaryCodeClickListener implements View.OnClickListener {
    final VerificationCodeEntry entry;

    SecondaryCodeClickListener(VerificationCodeEntry entry) {
        this.entry = entry;
    }

    @Override
    public void onClick(View view) {
        CallUtils.hideKeyboard(entry, entry.textCodeInput);
        entry.submitCode(entry.textCodeInput, false);
    }
}
