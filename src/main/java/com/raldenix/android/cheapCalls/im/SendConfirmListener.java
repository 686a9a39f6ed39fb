package com.raldenix.android.cheapCalls.im;

import android.content.DialogInterface;

import com.raldenix.android.cheapCalls.support.Session;

class SendConfirmListener implements DialogInterface.OnClickListener {
    final ChatDetailFragment fragment;

    SendConfirmListener(ChatDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // An AsyncTask executes only once, so a finished task is replaced. A task already started
        // is left alone, so repeated clicks start only one load. The arguments are the token,
        // message id and recipient.
        if (fragment.loadTask == null || fragment.loadTask.isFinished()) {
            fragment.loadTask = new ChatDetailLoadTask(fragment);
        }
        if (!fragment.loadTask.isStarted() && !fragment.loadTask.isFinished()) {
            fragment.loadTask.execute(
                    new String[]{
                            Session.getToken(fragment.getActivity().getApplicationContext()), fragment.messageId, fragment.recipientNumber
                    });
        }
    }
}
