/*
 * Deletes chat messages through the backend client's deleteMessages off the UI thread and reports
 * the result to the chat detail fragment through onMessagesDeleted. The fragment sits behind a
 * weak reference, so a collected fragment is skipped. The started and finished flags are set in
 * onPreExecute and in onPostExecute or onCancelled for an owner to check.
 */
package com.raldenix.android.cheapCalls.im;

import android.content.Context;
import android.os.AsyncTask;

import com.raldenix.android.cheapCalls.background.BackendClient;
import com.raldenix.android.cheapCalls.backend.BackendResult;

import java.lang.ref.WeakReference;

class ChatDetailUpdateTask extends AsyncTask {
    private WeakReference fragmentRef;
    private boolean started;
    private boolean finished = false;
    private Context appContext;

    public ChatDetailUpdateTask(ChatDetailFragment inFragment) {
        setFragment(inFragment);
        // The fragment must be attached, since getActivity() is dereferenced; only the application
        // context is kept.
        appContext = inFragment.getActivity().getApplicationContext();
    }

    /**
     * Reads exactly the first three params; fewer than three throws
     * ArrayIndexOutOfBoundsException.
     */
    protected BackendResult deleteMessages(String... params) {
        return BackendClient
                .getInstance(appContext).deleteMessages(params[0], params[1], params[2]);
    }

    protected void deliverResult(final BackendResult result) {
        finished = true;
        super.onPostExecute(result);

        ChatDetailFragment fragment = (ChatDetailFragment) fragmentRef.get();
        if (fragment != null) {
            fragment.onMessagesDeleted(result);
        }
    }

    public void setFragment(ChatDetailFragment inFragment) {
        fragmentRef = new WeakReference(inFragment);
    }

    public boolean isFinished() {
        return finished;
    }

    public boolean isStarted() {
        return started;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return deleteMessages((String[]) params);
    }

    @Override
    protected void onCancelled() {
        finished = true;
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverResult((BackendResult) result);
    }

    @Override
    protected void onPreExecute() {
        finished = false;
        started = true;
        super.onPreExecute();
    }
}
