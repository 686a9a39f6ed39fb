package com.raldenix.android.cheapCalls.im;

import android.content.DialogInterface;

import com.raldenix.android.cheapCalls.support.Session;

class ResendConfirmListener implements DialogInterface.OnClickListener {
    final ChatDetailFragment fragment;

    ResendConfirmListener(ChatDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // An AsyncTask executes only once, so a finished task is replaced. A task already started
        // is left alone, so repeated clicks start only one update. The arguments are the token,
        // message id and recipient.
        if (fragment.updateTask == null || fragment.updateTask.isFinished()) {
            fragment.updateTask = new ChatDetailUpdateTask(fragment);
        }
        if (!fragment.updateTask.isStarted() && !fragment.updateTask.isFinished()) {
            fragment.updateTask.execute(
                    new String[]{
                            Session.getToken(fragment.getActivity().getApplicationContext()), fragment.messageId, fragment.recipientNumber
                    });
        }
    }
}
