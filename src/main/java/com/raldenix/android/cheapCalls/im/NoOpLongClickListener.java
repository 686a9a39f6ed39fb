/*
 * Always returns false, so the long press is not consumed and the view's normal long-press
 * handling still runs.
 */
package com.raldenix.android.cheapCalls.im;

import android.view.View;

class NoOpLongClickListener implements View.OnLongClickListener {
    final ChatDetailFragment fragment;

    NoOpLongClickListener(ChatDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onLongClick(View v) {
        return false;
    }
}
