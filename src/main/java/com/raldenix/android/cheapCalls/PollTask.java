/*
 * Submits a poll answer off the main thread and shows the backend result as a toast on the main
 * screen. doInBackground passes three parameters to answerPoll. PollOptionConfirmListener supplies
 * them as token, poll key and option number. onPostExecute marks the task finished and hands the
 * result to the screen if it is still reachable. The screen is held only through a weak reference,
 * and attachCalls lets a recreated screen take over the reporting.
 */
package com.raldenix.android.cheapCalls;

import android.content.Context;
import android.os.AsyncTask;

import com.raldenix.android.cheapCalls.backend.BackendResult;
import com.raldenix.android.cheapCalls.background.BackendClient;

import java.lang.ref.WeakReference;

class PollTask extends AsyncTask<String, Void, BackendResult> {

    private boolean finished = false;
    private boolean running;
    private WeakReference<CheapCalls> callbackRef;
    private Context appContext;

    public PollTask(CheapCalls callback) {
        super();
        attachCalls(callback);
        // Only the application context is kept, so the running task does not hold on to the screen.
        appContext = callback.getApplicationContext();
    }

    /**
     * Exactly three parameters are read; fewer throws ArrayIndexOutOfBoundsException on the worker
     * thread.
     */
    protected BackendResult requestPoll(String... params) {
        return BackendClient.getInstance(appContext).answerPoll(params[0], params[1], params[2]);
    }

    public void attachCalls(CheapCalls calls) {
        this.callbackRef = new WeakReference<>(calls);
    }

    protected void handleResult(BackendResult result) {
        finished = true;
        super.onPostExecute(result);
        // The screen may have been garbage-collected since the request began; then the result is
        // dropped without a toast.
        CheapCalls callback = callbackRef.get();
        if (callback != null) {
            callback.showToast(result);
        }
    }

    public boolean isFinished() {
        return finished;
    }

    public boolean isRunning() {
        return running;
    }

    @Override
    protected BackendResult doInBackground(String... params) {
        return requestPoll(params);
    }

    @Override
    protected void onCancelled() {
        finished = true;
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(BackendResult result) {
        handleResult(result);
    }

    @Override
    protected void onPreExecute() {
        // Called by execute on the calling thread, so isRunning is true as soon as execute
        // returns, which PollOptionConfirmListener relies on.
        finished = false;
        running = true;
        super.onPreExecute();
    }
}
