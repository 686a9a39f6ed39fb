/*
 * Opens a chat with the number typed into the dialog: the input is normalized, then in a two-pane
 * layout a new ChatDetailFragment replaces the detail container, and otherwise ChatDetailActivity
 * is started. Both paths pass the number under the "chatpartner_number" key.
 */
package com.raldenix.android.cheapCalls.im;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.raldenix.android.cheapCalls.R;
import com.raldenix.android.cheapCalls.support.PhoneNumbers;

class NewChatDialogListener implements DialogInterface.OnClickListener {

    final ChatListActivity activity;
    final EditText input;
    final Context context;

    NewChatDialogListener(ChatListActivity act, EditText input, Context context) {
        activity = act;
        this.input = input;
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // get number
        String number = PhoneNumbers.normalizeNumber(input.getText()
                .toString());

        // twoPane is read from the activity at click time, so the path follows its current layout.
        if (activity.twoPane) {

            Bundle bundle = new Bundle();
            bundle.putString("chatpartner_number", number);

            ChatDetailFragment chatDetailFragment = new ChatDetailFragment();
            chatDetailFragment.setArguments(bundle);

            // replace removes any detail fragment already shown, and the transaction is not added
            // to the back stack.
            activity.getSupportFragmentManager().beginTransaction()
                    .replace(R.id.chat_detail_container, chatDetailFragment).commit();
        } else {

            Intent detailIntent = new Intent(context,
                    ChatDetailActivity.class);
            detailIntent.putExtra("chatpartner_number",
                    number);
            // Started from the activity, with the context only used to build the intent.
            activity.startActivity(detailIntent);

        }

    }
}
