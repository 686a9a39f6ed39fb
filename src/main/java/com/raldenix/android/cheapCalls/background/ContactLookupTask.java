/*
 * Runs a backend number check on an AsyncTask worker thread and reports to the owning
 * VerificationTask. doInBackground casts its arguments to String[] for verifyNumber. onPostExecute
 * casts the result to BackendResult and passes it through deliverResult to owner.handleSendResult
 * on the UI thread. The started and done flags let the owner poll progress.
 */
package com.raldenix.android.cheapCalls.background;

import android.os.AsyncTask;

import com.raldenix.android.cheapCalls.backend.BackendResult;
import com.raldenix.android.cheapCalls.support.AppPrefs;

class ContactLookupTask extends AsyncTask {
  private boolean done;
  private boolean started;

  final VerificationTask owner;

  public ContactLookupTask(VerificationTask owner) {
  super();
  this.owner = owner;
  done = false;
}

/**
 * Runs on the worker thread. Only params[0] is sent, together with the stored auth token, so callers
 * must put the number first.
 */
protected BackendResult verifyNumber(String... params) {
  return BackendClient.getInstance(owner.context).verifyNumber(AppPrefs.getAuthToken(owner.context), params[0]);
}

protected void deliverResult(BackendResult result) {
  // done is set before the owner is called, so isDone already reads true inside handleSendResult.
  done = true;
  super.onPostExecute(result);
  owner.handleSendResult(result);
}

public boolean isDone() {
  return done;
}

public boolean isStarted() {
  return started;
}

@Override
protected Object doInBackground(Object[] params) {
return verifyNumber((String[]) params);	
}

@Override
protected void onCancelled() {
  // Cancellation marks the task done, but AsyncTask then skips onPostExecute, so the owner gets no
  // result.
  done = true;
  super.onCancelled();
}

@Override
protected void onPostExecute(Object result)
{
	deliverResult((BackendResult) result);
}

@Override
protected void onPreExecute() {
  done = false;
  started = true;
  super.onPreExecute();
}
}
