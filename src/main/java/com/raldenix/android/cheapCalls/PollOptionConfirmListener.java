/*
 * Confirm button listener of the poll dialog: reads the checked row and submits it as a poll
 * answer through the PollTask kept on the main screen.
 */
package com.raldenix.android.cheapCalls;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.raldenix.android.cheapCalls.backend.Poll;
import com.raldenix.android.cheapCalls.support.Session;

class PollOptionConfirmListener implements DialogInterface.OnClickListener {
    final CheapCalls calls;
    final CharSequence[] sequences;
    final Poll poll;

    PollOptionConfirmListener(CheapCalls calls, CharSequence[] sequences, Poll poll) {
        this.calls = calls;
        this.sequences = sequences;
        this.poll = poll;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The checked position starts at zero, and the value sent is one higher, so the second row
        // sends "2".
        int selected = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
        // An AsyncTask can execute only once, so an absent or finished task is replaced. A running
        // one is kept, and a tap during a request sends nothing.
        if (calls.pollTask == null || calls.pollTask.isFinished()) {
            calls.pollTask = new PollTask(calls);
        }
        if (!calls.pollTask.isRunning() && !calls.pollTask.isFinished()) {
            calls.pollTask.execute(Session.getToken(calls), poll.getKey(), String.valueOf(selected + 1));
        }
    }
}
