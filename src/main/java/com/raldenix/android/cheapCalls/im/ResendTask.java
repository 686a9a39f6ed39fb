/*
 * Sets one chat message's status in the local database on a background thread and toasts the
 * outcome. The arguments are the message row id and the new status, in the order
 * ResendClickListener passes them. doInBackground turns the changed-row count into a
 * BackendResult, and onPostExecute reports its message.
 */
package com.raldenix.android.cheapCalls.im;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.raldenix.android.cheapCalls.support.CheapCallsDatabase;
import com.raldenix.android.cheapCalls.backend.BackendResult;

import java.lang.ref.WeakReference;

class ResendTask extends AsyncTask<String, Integer, BackendResult> {

    private WeakReference adapterRef;
    private Context context;
    private boolean finished = false;
    private boolean started;

    public ResendTask(ChatMessageAdapter adapter) {
        setAdapter(adapter);
        // The context is held strongly, so the toast in handleResult does not depend on the weakly
        // held adapter.
        this.context = adapter.getContext();
    }

    protected BackendResult updateStatus(String... args) {
        CheapCallsDatabase database = new CheapCallsDatabase(context);
        long changed = database.changeChatMessageStatus(args[0], args[1]);
        BackendResult result = new BackendResult();
        // Only a count of exactly 1 is success; 0 or 2 changed rows both report "Status not
        // changed!".
        result.setSuccess(changed == 1);
        result.setMessage(changed == 1 ? "OK" : "Status not changed!");
        return result;
    }

    protected void handleResult(BackendResult result) {
        // finished becomes true here and also on cancellation.
        finished = true;
        super.onPostExecute(result);
        Toast.makeText(context, "Status changed: " + result.getMessage(), Toast.LENGTH_LONG).show();
    }

    public void setAdapter(ChatMessageAdapter adapter) {
        adapterRef = new WeakReference(adapter);
    }

    @Override
    protected BackendResult doInBackground(String... args) {
        return updateStatus(args);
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
        finished = false;
        started = true;
        super.onPreExecute();
    }
}
