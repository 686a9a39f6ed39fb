package com.raldenix.android.cheapCalls.background;

import android.os.AsyncTask;

import com.raldenix.android.cheapCalls.backend.BackendResult;
import com.raldenix.android.cheapCalls.support.AppPrefs;

class ContactLookupTask extends AsyncTask {
  private boolean done;
  private boolean started;

  final VerificationTask owner;

  public ContactLookupTask(VerificationTask verificationtask) {
  super();
  owner = verificationtask;
  done = false;
}

/**
 * Runs on the worker thread. Only as[0] is sent, together with the stored auth token, so callers
 * must put the number first.
 */
protected BackendResult lookup(String... as) {
  return BackendClient.getInstance(owner.context).verifyNumber(AppPrefs.getAuthToken(owner.context), as[0]);
}

/**
 * Sets done before notifying the owner, so isDone() is already true when VerificationTask receives
 * the result.
 */
protected void deliverResult(BackendResult c1) {
  done = true;
  super.onPostExecute(c1);
  owner.handleSendResult(c1);
}

public boolean isDone() {
  return done;
}

public boolean isStarted() {
  return started;
}

@Override
protected Object doInBackground(Object[] as) {
return lookup((String[])as);	
}

@Override
protected void onCancelled() {
  done = true;
  super.onCancelled();
}

@Override
protected void onPostExecute(Object obj)
{
	deliverResult((BackendResult)obj);
}

@Override
protected void onPreExecute() {
  done = false;
  started = true;
  super.onPreExecute();
}
}
