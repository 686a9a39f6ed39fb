package com.raldenix.android.cheapCalls.fragments;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

class NavigationDrawerToggle 
    extends ActionBarDrawerToggle {
	
    // ====================================================================================================
    // FIELDS
    // ====================================================================================================
	
	final NavigationDrawerFragment	fragment;
	
    // ====================================================================================================
    // CONSTRUCTORS
    // ====================================================================================================
	
	NavigationDrawerToggle(NavigationDrawerFragment fragment, Activity activity, DrawerLayout drawerLayout, int drawerImageRes,
			               int openDrawerContentDescRes, int closeDrawerContentDescRes) {		
		super(activity, drawerLayout, drawerImageRes, openDrawerContentDescRes, closeDrawerContentDescRes);
		this.fragment = fragment;
	}
	
    // ====================================================================================================
    // PUBLIC/PROTECTED METHODS
    // ====================================================================================================
	
	@Override
	public void onDrawerOpened(View drawerView) {
        super.onDrawerOpened(drawerView);

        // Nothing happens unless fragment.isAdded() is true.
        if (!fragment.isAdded()) {
            return;
        }        
        if (!fragment.userLearnedDrawer) {
            // The user manually opened the drawer; store this flag to prevent auto-showing the navigation drawer automatically in
            // the future.
            fragment.userLearnedDrawer = true;
            // Saved with commit on the first manual opening only. After that, onCreate(Bundle) reads true
            // and setUp no longer opens the drawer automatically.
            PreferenceManager.getDefaultSharedPreferences(fragment.getActivity()).edit().putBoolean(NavigationDrawerFragment.PREFERENCE_DRAWER_INITIALLY_EXPANDED, true).commit();
        }

        fragment.getActivity().supportInvalidateOptionsMenu();
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        super.onDrawerClosed(drawerView);

        // Same gate as in onDrawerOpened(View).
        if (!fragment.isAdded()) {
            return;
        }

        fragment.getActivity().supportInvalidateOptionsMenu();
    }

}
