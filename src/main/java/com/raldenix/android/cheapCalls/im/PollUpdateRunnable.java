/*
 * Main-thread half of the chat poll: ChatPollerRunnable posts one of these after each fetch. It
 * reloads the recipient's messages from the local database into the fragment, then advances the
 * Fibonacci-style delay that the poller sleeps on next.
 */
package com.raldenix.android.cheapCalls.im;

import android.os.Build;
import android.os.StrictMode;

class PollUpdateRunnable implements Runnable {

    final ChatPollerRunnable poller;

    PollUpdateRunnable(ChatPollerRunnable poller) {
        this.poller = poller;
    }

    public void run() {
        // from Android 2.3 on, permit disk and network access on the main thread
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        // Once isPolling is cleared, a run that is already queued changes nothing.
        if (poller.fragment.isPolling) {
            poller.fragment.getListView().invalidate();
            poller.fragment.messages = poller.fragment.messageDatabase.getChatMessagesBySender(poller.fragment.recipientNumber);

            poller.fragment.refreshMessages();

            // Each pass adds the last two delays, e.g. previous 13 and current 21 give a pollDelay
            // of 34.
            poller.fragment.pollDelay = poller.fragment.previousDelay + poller.fragment.currentDelay;
            poller.fragment.previousDelay = poller.fragment.currentDelay;
            poller.fragment.currentDelay = poller.fragment.pollDelay;

            // Once the sum reaches 40, e.g. 21 + 34 = 55, previous becomes 0 and current 40, so
            // every later pass computes 0 + 40 = 40.
            if (poller.fragment.pollDelay >= 40) {
                poller.fragment.previousDelay = 0;
                poller.fragment.currentDelay = 40;
            }
        }


    }
}
