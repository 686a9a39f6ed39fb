package com.raldenix.android.cheapCalls.fragments;

/**
 * Callbacks interface that all activities using this fragment must implement.
 */
public interface NavigationDrawerCallbacks {

    // ===========================================================
    // Methods
    // ===========================================================
	
    /**
     * Called when an item in the navigation drawer is selected.
     * 
     * @param position
     *            Position of the item in the navigation drawer.
     */
    void onNavigationDrawerItemSelected(int position);	
}
