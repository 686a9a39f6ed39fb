/*
 * Sends a top-up card request off the main thread and hands the backend result to the top-up
 * screen. doInBackground passes the first two parameters to topUpCard. onPostExecute marks the
 * task finished and calls showPurchaseResult if the screen is still reachable. The screen is held
 * through a weak reference, and the backend gets only its application context. attachActivity lets
 * a recreated screen receive the result.
 */
package com.raldenix.android.cheapCalls;

import android.content.Context;
import android.os.AsyncTask;

import com.raldenix.android.cheapCalls.backend.BackendResult;
import com.raldenix.android.cheapCalls.background.BackendClient;

import java.lang.ref.WeakReference;

class TopUpTask extends AsyncTask<String, Void, BackendResult> {

    private boolean finished = false;
    private boolean running;
    private WeakReference<TopUpActivity> activityRef;
    private Context appContext;

    public TopUpTask(TopUpActivity activity) {
        super();
        attachActivity(activity);
        appContext = activity.getApplicationContext();
    }

    protected BackendResult queryPurchases(String... params) {
        // Two parameters are read; fewer throws ArrayIndexOutOfBoundsException on the worker
        // thread, and any extra ones are ignored.
        return BackendClient.getInstance(appContext).topUpCard(params[0], params[1]);
    }

    public void attachActivity(TopUpActivity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    protected void handleResult(BackendResult result) {
        finished = true;
        super.onPostExecute(result);
        TopUpActivity activity = activityRef.get();
        if (activity != null) {
            // If the screen was garbage-collected during the request, the result is dropped.
            activity.showPurchaseResult(result);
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
        return queryPurchases(params);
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
        // Called by execute on the calling thread, so isRunning is already true when execute
        // returns.
        finished = false;
        running = true;
        super.onPreExecute();
    }
}
