package com.raldenix.android.cheapCalls.fragments;

import android.view.View;
import android.widget.AdapterView;

/**
 * Turns a tap on a navigation drawer row into NavigationDrawerFragment.selectItem with the row's
 * position. That method records the position, checks the row, closes the drawer and notifies the
 * activity callbacks; the row id is ignored.
 */
class DrawerItemClickListener 
	implements AdapterView.OnItemClickListener {
    
    // ====================================================================================================
    // FIELDS
    // ====================================================================================================
	
	final NavigationDrawerFragment	fragment;
	
    // ====================================================================================================
    // CONSTRUCTORS
    // ====================================================================================================
	
	DrawerItemClickListener(NavigationDrawerFragment fragment) {
        this.fragment = fragment;
    }
	
    // ====================================================================================================
    // PUBLIC/PROTECTED METHODS
    // ====================================================================================================
    
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		fragment.selectItem (position);	
	}
}
