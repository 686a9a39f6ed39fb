/*
 * Forwards a click to LostPassword's submitEmail, the same method that the keyboard's Done action
 * calls.
 */
package com.raldenix.android.cheapCalls;

import android.view.View;

/**
 * Requests the password reset.
 */
class LostPasswordButtonListener implements View.OnClickListener {
    final LostPassword activity;

    LostPasswordButtonListener(LostPassword activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.submitEmail();
    }
}
