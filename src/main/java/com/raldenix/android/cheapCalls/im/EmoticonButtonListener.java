package com.raldenix.android.cheapCalls.im;

import android.view.View;

/**
 * Opens the emoticon picker for the message input. Picked codes are appended to its text.
 */
class EmoticonButtonListener implements View.OnClickListener {
    final ChatDetailFragment fragment;

    EmoticonButtonListener(ChatDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // The picker shows a dialog, which needs an activity context
        EmoticonHelper.showEmoticonPicker(fragment.getActivity(), fragment.messageInput);
    }
}
