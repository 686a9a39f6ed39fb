/*
 * Fetches the chat messages for a session token through the backend client off the UI thread, then
 * hands the ChatItemsResult to the ChatListFragment if the weak reference still reaches it.
 * ChatListFragment.startLoading reads isStarted and isFinished to decide whether to build a new
 * task or execute the one it holds.
 */
package com.raldenix.android.cheapCalls.im;

import android.content.Context;
import android.os.AsyncTask;

import com.raldenix.android.cheapCalls.background.BackendClient;

import java.lang.ref.WeakReference;

class ChatListLoadTask extends AsyncTask {
    private WeakReference fragmentRef;
    private boolean started;
    private boolean finished = false;
    private Context appContext;

    public ChatListLoadTask(ChatListFragment inFragment) {
        setFragment(inFragment);
        appContext = inFragment.getActivity().getApplicationContext();
    }

    /**
     * params[0] is the session token passed in by startLoading.
     */
    protected ChatItemsResult fetchChatList(String... params) {
        return BackendClient
                .getInstance(appContext).getChatMessages(params[0]);
    }

    public void setFragment(ChatListFragment inFragment) {
        fragmentRef = new WeakReference(inFragment);
    }

    protected void deliverResult(final ChatItemsResult result) {
        // Set before the fragment callback, so the fragment already sees the task as finished
        // while handling the result.
        finished = true;
        super.onPostExecute(result);

        ChatListFragment fragment = (ChatListFragment) fragmentRef.get();
        if (fragment != null) {
            fragment.onListLoaded(result);
        }
    }

    public boolean isFinished() {
        return finished;
    }

    public boolean isStarted() {
        return started;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return fetchChatList((String[]) params);
    }

    @Override
    protected void onCancelled() {
        finished = true;
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverResult((ChatItemsResult) result);
    }

    @Override
    protected void onPreExecute() {
        finished = false;
        started = true;
        super.onPreExecute();
    }
}
