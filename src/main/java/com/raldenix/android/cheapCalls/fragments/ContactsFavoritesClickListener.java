/*
 * Handles the contacts screen's favorites filter button. It selects button index 1 and then asks
 * the fragment to apply its contact filter. The two indexes 0 and 1 are the ones used by this
 * listener and by the "all" listener.
 */
package com.raldenix.android.cheapCalls.fragments;

import android.view.View;

class ContactsFavoritesClickListener 
    implements View.OnClickListener {
	
	// ====================================================================================================
	// FIELDS
	// ====================================================================================================
	
	final ContactsFragment 	   fragment;
	
    // ====================================================================================================
    // CONSTRUCTORS
    // ====================================================================================================
	
	ContactsFavoritesClickListener(ContactsFragment fragment) {
        this.fragment 	  = fragment;
    }
	
    // ====================================================================================================
    // PUBLIC/PROTECED METHODS
    // ====================================================================================================
		
	@Override
	public void onClick(View v) {        
        fragment.updateFilterButtons(1);
        fragment.applyContactFilter();
    }	
	
}
