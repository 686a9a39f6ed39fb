/*
 * Forwards a click to Login's openLostPassword, so the lost-password screen opens from the login
 * screen.
 */
package com.raldenix.android.cheapCalls;

import android.view.View;

/**
 * Opens the lost password screen.
 */
class LoginRetryListener implements View.OnClickListener {
    final Login activity;

    LoginRetryListener(Login activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.openLostPassword();
    }
}
