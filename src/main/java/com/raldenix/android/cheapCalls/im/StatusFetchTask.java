/*
 * Acknowledges one incoming message with the backend on a background thread and hands the result
 * to ChatMessageAdapter.showResult, which marks the message read locally on success. The adapter
 * is held weakly, so the result is dropped if the adapter is gone. The finished and running flags
 * let bindView decide whether to replace the task or start it.
 */
package com.raldenix.android.cheapCalls.im;

import android.content.Context;
import android.os.AsyncTask;

import com.raldenix.android.cheapCalls.background.BackendClient;
import com.raldenix.android.cheapCalls.backend.BackendResult;

import java.lang.ref.WeakReference;

class StatusFetchTask extends AsyncTask<String, Integer, BackendResult> {

    private WeakReference adapterRef;
    private Context context;
    private boolean finished = false;
    /**
     * Set true in onPreExecute and never reset here, so a finished task reports both running and
     * finished; bindView checks isFinished first.
     */
    private boolean running;

    public StatusFetchTask(ChatMessageAdapter adapter) {
        setAdapter(adapter);
        this.context = adapter.getContext();
    }

    protected BackendResult acknowledge(String... args) {
        BackendClient client = BackendClient.getInstance(context);
        // args[0] is the session token and args[1] the message id, in the order bindView passes
        // them.
        return client.ackMessages(args[0], args[1]);
    }

    protected void handleResult(BackendResult result) {
        finished = true;
        super.onPostExecute(result);
        // Null once the adapter has been collected, and then nothing is shown.
        ChatMessageAdapter adapter = (ChatMessageAdapter) adapterRef.get();
        if (adapter != null) {
            adapter.showResult(result);
        }
    }

    public void setAdapter(ChatMessageAdapter adapter) {
        adapterRef = new WeakReference(adapter);
    }

    public boolean isFinished() {
        return finished;
    }

    public boolean isRunning() {
        return running;
    }

    @Override
    protected BackendResult doInBackground(String... args) {
        return acknowledge(args);
    }

    @Override
    protected void onCancelled() {
        // Cancellation also counts as finished, so the next bind replaces this task.
        finished = true;
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(BackendResult result) {
        handleResult(result);
    }

    @Override
    protected void onPreExecute() {
        finished = false;
        running = true;
        super.onPreExecute();
    }
}
