package com.raldenix.android.cheapCalls.im;

import com.raldenix.android.cheapCalls.support.Session;

/**
 * Loops until fragment.isPolling is cleared, fetching messages with the session token and posting
 * one PollUpdateRunnable on each pass.
 */
class ChatPollerRunnable implements Runnable {

    final ChatDetailFragment fragment;

    ChatPollerRunnable(ChatDetailFragment fragment) {
        this.fragment = fragment;
    }

    public void run() {
        while (fragment.isPolling) {

            try {
                if (fragment.chatClient != null) {
                    fragment.chatClient.getChatMessages(Session.getToken(fragment.getActivity().getApplicationContext()));
                }
                // The posted runnable advances pollDelay, so the sleep below uses the new value.
                fragment.handler.post(new PollUpdateRunnable(this));
                // wait time grows along the fibonacci sequence up to 40 seconds
                Thread.sleep(fragment.pollDelay * 1000L);

            } catch (Exception e) {
            }
        }
    }
}
