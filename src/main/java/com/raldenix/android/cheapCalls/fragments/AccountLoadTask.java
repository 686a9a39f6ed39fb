/*
 * Fetches the user's account info on a background thread and passes the result to the account
 * fragment on the UI thread. The finished and loading flags are public through getters, and
 * AccountAdapter reads isFinished() to choose between a spinner and a value. The fragment is held
 * weakly, and attachFragment can point a running task at a new fragment instance, so the result
 * goes to whichever instance is still reachable.
 */
package com.raldenix.android.cheapCalls.fragments;

import android.content.Context;
import android.os.AsyncTask;

import com.raldenix.android.cheapCalls.backend.BackendResultUserInfo;
import com.raldenix.android.cheapCalls.background.BackendClient;

import java.lang.ref.WeakReference;

class AccountLoadTask 
	extends AsyncTask<String, Void, BackendResultUserInfo> {

    // ====================================================================================================
    // FIELDS
    // ====================================================================================================
	
	private WeakReference<AccountFragment> 	fragmentRef;
	/**
	 * Application context taken in the constructor, so the background call does not depend on the
	 * activity staying alive.
	 */
	private Context							appContext;
	private boolean 						finished = false;
	/**
	 * Set to true in onPreExecute; none of the methods shown here sets it back to false.
	 */
	private boolean 						loading;
	
    // ====================================================================================================
    // CONSTRUCTORS
    // ====================================================================================================
    
    public AccountLoadTask(AccountFragment fragment) {
        attachFragment(fragment);
        // Requires the fragment to be attached; if getActivity() is null, the constructor throws a
        // NullPointerException.
        appContext = fragment.getActivity().getApplicationContext();
    }
    
    // ====================================================================================================
    // PUBLIC METHODS
    // ====================================================================================================
    
    protected BackendResultUserInfo loadAccount(String... params) {
    	BackendClient backendClient;
    	BackendResultUserInfo result;
    	
        backendClient = BackendClient.getInstance(appContext);
        // Uses only the first argument, so execute() must be called with at least one string; with
        // none, this line throws ArrayIndexOutOfBoundsException.
        result = backendClient.getUserInfo(params[0]);
        return result;
    } 
    
    protected void deliverResult(BackendResultUserInfo result) {    	
    	AccountFragment fragment;
        
        // Set before the callback, so isFinished() already returns true while onAccountResult
        // re-binds rows.
        finished = true;
        super.onPostExecute(result);
        fragment = (AccountFragment) fragmentRef.get();
        // A fragment that has been garbage collected gets no result; the result is dropped.
        if (fragment != null) {
            fragment.onAccountResult(result);
        }        
    }  
	
    public void attachFragment(AccountFragment fragment) {
        this.fragmentRef = new WeakReference<AccountFragment>(fragment);
    }
    
    public boolean isFinished() {
    	return finished;
    }
    
    public boolean isLoading() {
    	return loading;
    }
    
    // ====================================================================================================
    // SUPERCLASS
    // ====================================================================================================
    
    @Override
	protected void onPreExecute() {
        // Reset here so that isFinished() returns false for the whole time the load runs.
        finished = false;
        loading = true;
		super.onPreExecute();		
	}

	@Override
    protected BackendResultUserInfo doInBackground(String... params) {
        return loadAccount(params);
    }
    
    @Override
    protected void onCancelled() {
        // A cancelled load also counts as finished, so rows stop showing the spinner, but the
        // fragment receives no result.
        finished = true;
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(BackendResultUserInfo result) {
        deliverResult(result);
    }
}
