/*
 * Checks a verification code against the backend on an AsyncTask worker thread and hands the
 * result to the owning VerificationTask. doInBackground casts its arguments to String[] for
 * checkCode. onPostExecute casts the BackendResult back and sends it through deliverResult to
 * owner.handleVerifyResult on the UI thread. The started and done flags expose progress.
 */
package com.raldenix.android.cheapCalls.background;

import android.os.AsyncTask;

import com.raldenix.android.cheapCalls.backend.BackendResult;
import com.raldenix.android.cheapCalls.support.AppPrefs;

class NumberLookupTask extends AsyncTask {
  private boolean done;
  private boolean started;

  final VerificationTask owner;

  public NumberLookupTask(VerificationTask owner) {
  super();
  this.owner = owner;
  done = false;
}

/**
 * Runs on the worker thread. Only params[0] is sent, together with the stored auth token; extra
 * arguments are ignored.
 */
protected BackendResult checkCode(String... params) {
  return BackendClient.getInstance(owner.context).checkNumberVerificationCode(AppPrefs.getAuthToken(owner.context), params[0]);
}

protected void deliverResult(BackendResult result) {
  // Set before the owner is called, so isDone reads true inside handleVerifyResult.
  done = true;
  super.onPostExecute(result);
  owner.handleVerifyResult(result);
}

public boolean isDone() {
  return done;
}

public boolean isStarted() {
  return started;
}

@Override
protected Object doInBackground(Object[] params) {
return checkCode((String[]) params);
  
}

@Override
protected void onCancelled() {
  // After cancellation onPostExecute does not run, so handleVerifyResult is not called.
  done = true;
  super.onCancelled();
}

@Override
protected void onPostExecute(Object result) {
deliverResult((BackendResult) result);
}

@Override
protected void onPreExecute() {
  done = false;
  started = true;
  super.onPreExecute();
}
}
