/*
 * Sends the pending message to the phone number the user picked from a list dialog.
 */
package com.raldenix.android.cheapCalls.im;

import android.content.DialogInterface;

class NumberPickListener implements DialogInterface.OnClickListener {
    final ChatDetailFragment fragment;

    NumberPickListener(ChatDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Send the message.
        fragment.recipientNumber = ((String) fragment.phoneNumbers.getItems().get(which)).replaceAll("[^+0-9]", "");
        fragment.sendMessageWithDate(fragment.recipientNumber);
        fragment.onRecipientChosen();
    }
}
