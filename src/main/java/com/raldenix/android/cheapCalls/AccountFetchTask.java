/*
 * Fetches the user's account record off the main thread and saves it in the app preferences when
 * the backend reports success. AsyncTask calls onPreExecute, then doInBackground on a worker
 * thread, then onPostExecute on the main thread. doInBackground passes the first parameter to
 * getUserInfo, and onPostExecute hands the result to handleAccount. Callers read isRunning and
 * isFinished to decide whether to start a new task.
 */
package com.raldenix.android.cheapCalls;

import android.content.Context;
import android.os.AsyncTask;

import com.raldenix.android.cheapCalls.backend.BackendResultUserInfo;
import com.raldenix.android.cheapCalls.background.BackendClient;
import com.raldenix.android.cheapCalls.support.AppPrefs;

class AccountFetchTask extends AsyncTask<String, Void, BackendResultUserInfo> {
    private boolean finished = false;
    private boolean running;
    private Context appContext;

    public AccountFetchTask(CheapCalls ac) {
        super();
        this.appContext = ac;
    }

    /**
     * Only params[0] is read, so executing with no arguments throws ArrayIndexOutOfBoundsException
     * on the worker thread.
     */
    protected BackendResultUserInfo requestAccount(String... params) {
        return BackendClient.getInstance(appContext).getUserInfo(params[0]);
    }

    protected void handleAccount(BackendResultUserInfo result) {
        finished = true;
        super.onPostExecute(result);
        // The user is stored only on success; a failed result leaves the saved user unchanged.
        if (result.isSuccess()) {
            AppPrefs.setUser(this.appContext, result.getUser());
        }
    }

    public boolean isFinished() {
        return finished;
    }

    public boolean isRunning() {
        return running;
    }

    @Override
    protected BackendResultUserInfo doInBackground(String... params) {
        return requestAccount(params);
    }

    @Override
    protected void onCancelled() {
        finished = true;
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(BackendResultUserInfo result) {
        handleAccount(result);
    }

    @Override
    protected void onPreExecute() {
        // AsyncTask.execute calls this on the calling thread before work starts, so isRunning is
        // already true once execute returns.
        finished = false;
        running = true;
        super.onPreExecute();
    }
}
