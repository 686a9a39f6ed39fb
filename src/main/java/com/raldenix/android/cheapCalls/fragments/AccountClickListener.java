/*
 * Forwards any click, whichever view it comes from, to the account fragment's startVerification();
 * the listener holds no other state.
 */
package com.raldenix.android.cheapCalls.fragments;

import android.view.View;

class AccountClickListener 
    implements View.OnClickListener {
    
    // ====================================================================================================
    // FIELDS
    // ====================================================================================================

    final AccountFragment fragment;
    
    // ====================================================================================================
    // CONSTRUCTORS
    // ====================================================================================================

    AccountClickListener(AccountFragment fragment) {
        this.fragment = fragment;
    }

    // ====================================================================================================
    // PUBLIC/PROTECTED METHODS
    // ====================================================================================================

    @Override
    public void onClick(View v) {
        fragment.startVerification();
    }
    
}
