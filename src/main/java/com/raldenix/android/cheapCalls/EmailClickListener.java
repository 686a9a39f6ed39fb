package com.raldenix.android.cheapCalls;

import android.view.View;

import com.raldenix.android.cheapCalls.support.CallUtils;

/**
 * Calls verification when the button is clicked.
 */
class EmailClickListener implements View.OnClickListener {
    
    //================================= MEMBER CONSTANTS ===================================

    private final EmailVerification verification;

    //==================================== CONSTRUCTORS ====================================

    EmailClickListener(EmailVerification verification) {
        this.verification = verification;
    }

    //==================================== OVERRIDDEN METHODS ====================================
    
    /**
     * Verify the e-mail address entered by the user.
     */
    @Override
    public void onClick(View v) {
        // These are the same steps as pressing Done on the email keyboard: hide the keyboard from
        // emailInput, then send the verification email.
        CallUtils.hideKeyboard(verification, verification.emailInput);
        verification.sendVerificationEmail();
    }

}
