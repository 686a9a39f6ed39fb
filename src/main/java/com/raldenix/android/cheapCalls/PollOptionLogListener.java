/*
 * Option listener for the poll dialog that only logs the label of the option at index which; it
 * sends nothing to the backend.
 */
package com.raldenix.android.cheapCalls;

import android.content.DialogInterface;
import android.util.Log;

class PollOptionLogListener implements DialogInterface.OnClickListener {
    final CheapCalls calls;
    final CharSequence[] sequences;

    PollOptionLogListener(CheapCalls calls, CharSequence[] sequences) {
        this.calls = calls;
        this.sequences = sequences;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which must be a valid index into sequences.
        Log.d("CHEAP_CALLS", "Poll: Selected option: " + this.sequences[which]);
    }
}
