/*
 * Copies the recipient typed in the fragment's field into recipientNumber, then sends only when
 * the message field holds text.
 */
package com.raldenix.android.cheapCalls.im;

import android.text.TextUtils;
import android.view.View;

class SendClickListener implements View.OnClickListener {
    final ChatDetailFragment fragment;

    SendClickListener(ChatDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.recipientNumber = fragment.recipientInput.getText().toString();
        if (fragment.recipientNumber != null && !TextUtils.isEmpty(fragment.messageInput.getText().toString())) {
            fragment.sendMessage();
        }
    }
}
