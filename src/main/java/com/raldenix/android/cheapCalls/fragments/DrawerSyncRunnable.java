/*
 * Runs drawerToggle.syncState() for the navigation drawer fragment. setUp posts it to the
 * DrawerLayout after creating the toggle, so the indicator is synced once the layout has processed
 * pending work. Running it before setUp would throw a NullPointerException, because drawerToggle
 * is still null.
 */
package com.raldenix.android.cheapCalls.fragments;

class DrawerSyncRunnable 
    implements Runnable {
	
    // ====================================================================================================
    // FIELDS
    // ====================================================================================================
	
	final NavigationDrawerFragment fragment;
	
    // ====================================================================================================
    // CONSTRUCTORS
    // ====================================================================================================
	
    DrawerSyncRunnable(NavigationDrawerFragment fragment) {
	    this.fragment = fragment;
    }
	
    // ====================================================================================================
    // PUBLIC/PROTECTED METHODS
    // ====================================================================================================
		
	@Override
	public void run() {
		// syncState aligns the action bar's drawer indicator with whether the drawer is open.
		fragment.drawerToggle.syncState();
	}
	
}
