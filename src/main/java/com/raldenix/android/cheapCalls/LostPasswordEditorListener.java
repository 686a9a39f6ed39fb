/*
 * Lets the keyboard's Done action submit the lost-password form: it hides the keyboard for the
 * email field, then calls submitEmail.
 */
package com.raldenix.android.cheapCalls;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.raldenix.android.cheapCalls.support.CallUtils;

/**
 * Requests the password reset when Done is clicked on the keyboard.
 */
class LostPasswordEditorListener implements TextView.OnEditorActionListener {

    private final LostPassword lostPassword;

    LostPasswordEditorListener(LostPassword lostPassword) {
        this.lostPassword = lostPassword;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Other actions return false, so the text view handles them itself.
        boolean handled = false;
        if(actionId == EditorInfo.IME_ACTION_DONE) {
            // The keyboard is hidden first, so it is gone before the request starts.
            CallUtils.hideKeyboard(lostPassword, lostPassword.emailField);
            lostPassword.submitEmail();
            handled = true;
        }
        return handled;
    }

}
