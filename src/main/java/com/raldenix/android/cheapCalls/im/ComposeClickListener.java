/*
 * Forwards a click on any view to the fragment's onActionClick, passing the clicked view along
 * unchanged.
 */
package com.raldenix.android.cheapCalls.im;

import android.view.View;

class ComposeClickListener implements View.OnClickListener {
    final ChatDetailFragment fragment;

    ComposeClickListener(ChatDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.onActionClick(v);
    }
}
