/*
 * Forwards a click to the Login activity's submitLogin; it holds no state besides the activity.
 */
package com.raldenix.android.cheapCalls;

import android.view.View;

/**
 * Submits the login.
 */
class LoginButtonListener implements View.OnClickListener {
    final Login activity;

    LoginButtonListener(Login activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.submitLogin();
    }
}
