/*
 * Keyboard action listener for the text code field that does the same as
 * SecondaryCodeClickListener when the Done action fires.
 */
package com.raldenix.android.cheapCalls;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.raldenix.android.cheapCalls.support.CallUtils;

class SecondaryCodeEditorListener implements TextView.OnEditorActionListener {
    final VerificationCodeEntry entry;

    SecondaryCodeEditorListener(VerificationCodeEntry entry) {
        this.entry = entry;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        // Only IME_ACTION_DONE is consumed; any other action returns false, so the keyboard's
        // default handling still runs.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            CallUtils.hideKeyboard(entry, entry.textCodeInput);
            entry.submitCode(entry.textCodeInput, false);
            handled = true;
        }
        return handled;
    }
}
