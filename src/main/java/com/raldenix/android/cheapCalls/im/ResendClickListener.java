/*
 * Retries a failed outgoing message by queueing a ResendTask that sets its local status back to
 * TOSEND, keyed by the message's database row id.
 */
package com.raldenix.android.cheapCalls.im;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

class ResendClickListener implements View.OnClickListener {
    final ChatMessageAdapter owner;
    final ChatMessageAdapter adapter;
    final Context context;
    final long messageRowId;
    final ImageButton button;

    ResendClickListener(ChatMessageAdapter owner, Context context, ChatMessageAdapter adapter, long messageRowId, ImageButton button) {
        this.owner = owner;
        this.context = context;
        this.adapter = adapter;
        this.messageRowId = messageRowId;
        this.button = button;
    }

    @Override
    public void onClick(View view) {
        Toast.makeText(context, "Sending message again ... ", Toast.LENGTH_SHORT).show();
        // The row id goes in as a string to fit ResendTask's String arguments. The button is
        // hidden at once, before the task ends; a later bind shows it again only while the status
        // is still SENDERR.
        new ResendTask(adapter).execute(messageRowId + "", "TOSEND");

        // Hide the retry button once the message is queued again
        button.setVisibility(View.GONE);
    }
}
