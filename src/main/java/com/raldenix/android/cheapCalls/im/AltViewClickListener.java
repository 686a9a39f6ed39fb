/*
 * Click listener that hands each click, with the clicked view, to the chat fragment's
 * onButtonClick, which decides what happens.
 */
package com.raldenix.android.cheapCalls.im;

import android.view.View;

class AltViewClickListener implements View.OnClickListener {

    final ChatDetailFragment fragment;

    AltViewClickListener(ChatDetailFragment altViewClickListener) {
        this.fragment = altViewClickListener;
    }

    public void onClick(View view) {
        fragment.onButtonClick(view);
    }
}
