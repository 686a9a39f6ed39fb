/*
 * Keyboard action listener for the call code field that does the same as PrimaryCodeClickListener
 * when the Done action fires.
 */
package com.raldenix.android.cheapCalls;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.raldenix.android.cheapCalls.support.CallUtils;

class PrimaryCodeEditorListener implements TextView.OnEditorActionListener {
    final VerificationCodeEntry entry;

    PrimaryCodeEditorListener(VerificationCodeEntry entry) {
        this.entry = entry;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        // Only IME_ACTION_DONE is consumed; any other action returns false, so the keyboard's
        // default handling still runs.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            CallUtils.hideKeyboard(this.entry, this.entry.callCodeInput);
            this.entry.submitCode(this.entry.callCodeInput, true);
            handled = true;
        }
        return handled;
    }
}
