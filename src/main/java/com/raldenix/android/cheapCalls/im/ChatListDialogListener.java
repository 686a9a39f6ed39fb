/*
 * Dialog click listener that forwards every button click, whatever the button, to the owning
 * ChatListActivity's onDialogButtonClicked.
 */
package com.raldenix.android.cheapCalls.im;

import android.content.DialogInterface;

class ChatListDialogListener implements DialogInterface.OnClickListener {

    final ChatListActivity activity;

    ChatListDialogListener(ChatListActivity act) {
        activity = act;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.onDialogButtonClicked();
    }
}
