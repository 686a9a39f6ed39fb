/*
 * On click, opens the emoticon picker for the fragment's activity, bound to the fragment's message
 * input field; the clicked view is not used.
 */
package com.raldenix.android.cheapCalls.im;

import android.view.View;

class HideKeyboardClickListener implements View.OnClickListener {

    final ChatDetailFragment fragment;

    HideKeyboardClickListener(ChatDetailFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(View view) {
        EmoticonHelper.showEmoticonPicker(fragment.getActivity(), fragment.messageInput);
    }
}
