/*
 * Click listener that calls subscribeNewsletter on the user edit activity each time its view is
 * clicked.
 */
package com.raldenix.android.cheapCalls;

import android.view.View;

class SubmitClickListener implements View.OnClickListener {
    final UserEditActivity activity;

    SubmitClickListener(UserEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.subscribeNewsletter();
    }
}
