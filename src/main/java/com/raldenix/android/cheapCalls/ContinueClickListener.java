/*
 * Click listener that calls openNumberChange on the user edit activity each time its view is
 * clicked.
 */
package com.raldenix.android.cheapCalls;

import android.view.View;

class ContinueClickListener implements View.OnClickListener {
    final UserEditActivity activity;

    ContinueClickListener(UserEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.openNumberChange();
    }
}
