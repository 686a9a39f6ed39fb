/*
 * Click listener that calls openEmailChange on the user edit activity each time its view is
 * clicked.
 */
package com.raldenix.android.cheapCalls;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
    final UserEditActivity activity;

    CancelClickListener(UserEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.openEmailChange();
    }
}
