/*
 * Re-applies a contact cursor's filter off the UI thread, then refreshes the contacts list when
 * the cursor ends up filtered. The fragment is held weakly. Both a normal finish and a cancel call
 * clearLoadTask, so the fragment can start a new task. clearFragment drops the reference, and
 * after that neither path touches the fragment.
 */
package com.raldenix.android.cheapCalls.fragments;

import android.os.AsyncTask;

import com.raldenix.android.cheapCalls.support.FilteredContactCursor;

import java.lang.ref.WeakReference;

class ContactsLoadTask 
    extends AsyncTask<FilteredContactCursor, Void, Boolean> {

    // ====================================================================================================
    // FIELDS
    // ====================================================================================================
	
	private WeakReference<ContactsFragment> 	fragmentRef;
	
    // ====================================================================================================
    // CONSTRUCTORS
    // ====================================================================================================
    
    public ContactsLoadTask(ContactsFragment fragment) {
        attachFragment(fragment);
    }
    
    // ====================================================================================================
    // PUBLIC METHODS
    // ====================================================================================================
    
    protected void clearFragment() {
        // After this call, get() returns null, so applyResult and onCancelled return without
        // calling the fragment.
        fragmentRef.clear();
    }
    
    private void attachFragment(ContactsFragment fragment) {
        this.fragmentRef = new WeakReference<ContactsFragment>(fragment);
    }
    
    protected Boolean runUpdate(FilteredContactCursor... params) {
    	FilteredContactCursor	contactCursor;
    	
    	contactCursor = params[0];
    	// Re-runs the filter with the cursor's current filtered state. Doing this in
    	// doInBackground keeps the work off the UI thread.
    	contactCursor.applyFilter(contactCursor.isFiltered());
    	// The return value is read after applyFilter; false tells applyResult to skip the list
    	// refresh.
    	return contactCursor.isFiltered(); 
    }
    
    protected void applyResult(Boolean update) {        
    	ContactsFragment	fragment;
    	
    	fragment = (ContactsFragment) fragmentRef.get();    	
    	// As on cancel, a fragment that is already gone gets nothing.
    	if (fragment == null) {
    		return;
    	}
    	// Cleared for every delivered result, including unfiltered ones and results that arrive
    	// while the fragment is paused.
    	fragment.clearLoadTask();
    	
     	// UI changes happen only for a filtered result and when fragment.isResumed() is true. Fast scroll
     	// is turned off before the adapter is notified.
     	if (update && fragment.isResumed()) {
     		fragment.getListView().setFastScrollEnabled(false); 
            fragment.contactsAdapter.notifyDataSetChanged();
            fragment.updateEmptyState();
        }             
    }  
    
    // ====================================================================================================
    // SUPERCLASS
    // ====================================================================================================

    @Override
    protected void onPreExecute() { }
        
    @Override 
    protected Boolean doInBackground(FilteredContactCursor... params) {
        return runUpdate(params);
    }
    
    @Override 
    protected void onPostExecute(Boolean update) {
        applyResult(update);
    }
    
    @Override
    protected void onCancelled() {
        ContactsFragment	fragment;
        
        fragment = (ContactsFragment) fragmentRef.get();
        if (fragment != null) {
            // Same reason as in applyResult: the fragment must be told the task is gone even
            // though no result is delivered.
            fragment.clearLoadTask();
        }
        super.onCancelled();
    }    
}
