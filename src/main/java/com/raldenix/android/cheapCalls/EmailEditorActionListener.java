package com.raldenix.android.cheapCalls;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.raldenix.android.cheapCalls.support.CallUtils;

/**
 * Calls verification when Done is clicked on the email keyboard.
 */
class EmailEditorActionListener implements TextView.OnEditorActionListener {
    
    //================================= MEMBER CONSTANTS ===================================

    private final EmailVerification verification;

    //==================================== CONSTRUCTORS ====================================

    EmailEditorActionListener(EmailVerification verification) {
        this.verification = verification;
    }

    //==================================== OVERRIDDEN METHODS ====================================
    
    /**
     * Verify the e-mail address entered by the user.
     */
    @Override
    public boolean onEditorAction(TextView view, int id, KeyEvent event) {
        // Only the Done action is consumed. Any other action returns false and keeps the editor's
        // default handling.
        boolean handled = false;
        if(id == EditorInfo.IME_ACTION_DONE) {
            // The keyboard is hidden before the request is sent, in the same order the button
            // listener uses.
            CallUtils.hideKeyboard(verification, verification.emailInput);
            verification.sendVerificationEmail();
            handled = true;
        }
        return handled;
    }

}
