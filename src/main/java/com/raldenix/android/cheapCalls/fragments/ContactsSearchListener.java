/*
 * Turns the search key of the contacts search field into a search intent for
 * ContactSearchActivity, started from the fragment.
 */
package com.raldenix.android.cheapCalls.fragments;

import android.app.SearchManager;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.raldenix.android.cheapCalls.ContactSearchActivity;

/**
 * The search field of the contacts page: its search action opens ContactSearchActivity with the
 * text typed as the query.
 */
class ContactsSearchListener 
    implements TextView.OnEditorActionListener {
	
	// ====================================================================================================
	// FIELDS
	// ====================================================================================================
	
	final ContactsFragment 	   fragment;
	
    // ====================================================================================================
    // CONSTRUCTORS
    // ====================================================================================================
	
	ContactsSearchListener(ContactsFragment fragment) {
        // The fragment supplies the activity for the intent and starts it, so it must be attached
        // when the key is pressed.
        this.fragment 	  = fragment;
    }
	
    // ====================================================================================================
    // PUBLIC/PROTECED METHODS
    // ====================================================================================================
		
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Only the keyboard's search action is consumed; other actions keep the default handling.
		boolean handled = false;
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			Intent intent = new Intent(fragment.getActivity(), ContactSearchActivity.class);
			// ACTION_SEARCH with SearchManager.QUERY is the standard form a searchable activity
			// reads its query from.
			intent.setAction(Intent.ACTION_SEARCH);
			// The text goes as typed, so an empty field still opens the search.
			intent.putExtra(SearchManager.QUERY, v.getText().toString());
			fragment.startActivity(intent);
			handled = true;
		}
		// true stops the editor from handling the search action itself.
		return handled;
	}
}
