/*
 * Handles the contacts screen's "all" filter button. It marks button 0 as selected, then removes
 * the contact filter through the fragment. The button state is updated first, so it changes even
 * if clearing the filter fails.
 */
package com.raldenix.android.cheapCalls.fragments;

import android.view.View;

class ContactsAllClickListener 
    implements View.OnClickListener {
	
	// ====================================================================================================
	// FIELDS
	// ====================================================================================================
	
	final ContactsFragment 	   fragment;
	
    // ====================================================================================================
    // CONSTRUCTORS
    // ====================================================================================================
	
	ContactsAllClickListener(ContactsFragment fragment) {
        this.fragment 	  = fragment;
    }
	
    // ====================================================================================================
    // PUBLIC/PROTECED METHODS
    // ====================================================================================================
		
	@Override
	public void onClick(View v) {
		fragment.updateFilterButtons(0);
		fragment.clearContactFilter();
	}
}
