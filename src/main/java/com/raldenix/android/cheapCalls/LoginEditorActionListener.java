package com.raldenix.android.cheapCalls;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.raldenix.android.cheapCalls.support.CallUtils;

/**
 * Trigger login when Done is clicked on the keyboard.
 */
class LoginEditorActionListener implements TextView.OnEditorActionListener {
  
    //================================= MEMBER CONSTANTS ===================================

    private final Login login;

    //==================================== CONSTRUCTORS ====================================

    LoginEditorActionListener(Login login) {
        this.login = login;
    }
    
    //==================================== OVERRIDDEN METHODS ====================================
    
    /**
     * Check if what the action is and if we should do something.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only Done is consumed. The keyboard is hidden from passwordField before the login is
        // submitted. Other actions return false and keep the default handling.
        boolean handled = false;
        if(actionId == EditorInfo.IME_ACTION_DONE) {
            CallUtils.hideKeyboard(login, login.passwordField);
            login.submitLogin();
            handled = true;
        }
        return handled;
    }

}
