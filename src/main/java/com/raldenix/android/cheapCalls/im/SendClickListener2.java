/*
 * Send button handler that first copies the number field into the fragment's recipientNumber, so
 * sendMessage targets what is typed now, then sends only when the message input holds non-empty
 * text.
 */
package com.raldenix.android.cheapCalls.im;

import android.text.TextUtils;
import android.view.View;

class SendClickListener2 implements View.OnClickListener {

    final ChatDetailFragment fragment;

    SendClickListener2(ChatDetailFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(View view) {
        fragment.recipientNumber = fragment.numberView.getText().toString();
        if (fragment.recipientNumber != null && !TextUtils.isEmpty(fragment.messageInput.getText().toString())) {
            fragment.sendMessage();
        }
    }
}
