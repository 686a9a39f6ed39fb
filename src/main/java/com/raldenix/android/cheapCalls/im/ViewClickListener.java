/*
 * Click listener that passes the clicked view straight to the chat fragment's onButtonClick, which
 * handles the action.
 */
package com.raldenix.android.cheapCalls.im;

import android.view.View;

class ViewClickListener implements View.OnClickListener {

    final ChatDetailFragment fragment;

    ViewClickListener(ChatDetailFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(View view) {
        fragment.onButtonClick(view);
    }
}
