package com.raldenix.android.cheapCalls.framework;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MenuItem;

import com.raldenix.android.cheapCalls.support.AnalyticsTracker;
import com.raldenix.android.cheapCalls.support.Session;

/**
 * A {@link PreferenceActivity} that checks for a stored session and
 * finishes itself when the home button is pressed.
 */
public abstract class BasePreferenceActivity extends PreferenceActivity {

	/**
	 * Whether this activity checks for a stored session token.
	 */
	private boolean loginCheckEnabled = true;

	/**
	 * Set once the session has been checked.
	 */
	private boolean loginChecked = false;
	
	/**
	 * The stored session token.
	 */
	private String session = "";

	/**
	 * The {@link BroadcastReceiver} for handling logout events.
	 */
	private BroadcastReceiver logoutReceiver = new BasePreferenceActivityLogoutReceiver(this);

	/**
	 * Registers only below Honeycomb, and only with the login check enabled.
	 * unregisterLogoutReceiver tests the same conditions.
	 */
	private void registerLogoutReceiver() {

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			// If the version we're running is less than Honeycomb then we
			// register the logoutReceiver.

			if (loginCheckEnabled) {
				// Logout logic.
				IntentFilter logoutFilter = new IntentFilter("com.raldenix.android.cheapCalls.action.LOGOUT");
				LocalBroadcastManager.getInstance(this).registerReceiver(logoutReceiver,
								logoutFilter);
			}
		}
	}

	/**
	 * No setter exists for loginCheckEnabled, so it is always true here and the conditions match
	 * those used when registering.
	 */
	private void unregisterLogoutReceiver() {

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			// If the version we're running is less than Honeycomb then we
			// unregister the logoutReceiver.

			if (loginCheckEnabled) {
				LocalBroadcastManager.getInstance(this).unregisterReceiver(logoutReceiver);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Storing the session so we can retrieve it from the derived classes. 
		if (loginCheckEnabled && Session.isTokenEmpty(this)) {
			// No session token: leave this screen.
			Session.openStart(this, false);
			finish();

		} else if (loginCheckEnabled) { 
			// Cached token for subclasses. onResume refreshes it.
			session = Session.getToken(this);
			loginChecked = true;
		} 

		registerLogoutReceiver();

	}

	/**
	 * Unregisters the logout {@link BroadcastReceiver} once this
	 * {@link Activity} has been destroyed.
	 */
	@Override
	protected void onDestroy() {

		super.onDestroy();

		// Unregisters after super.onDestroy, under the same conditions as the registration in
		// onCreate.
		unregisterLogoutReceiver();
	}

	/**
	 * Finishes this activity when the home item of the Action Bar is
	 * selected.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean retval = false;
		
		switch (item.getItemId()) {
		
			// Home finishes this activity, so the screen below it in the back stack shows again.
			case android.R.id.home:
				finish();
				
				retval = true;
				break;
			// This is the last case, so the missing break changes nothing.
			default:
				retval = super.onOptionsItemSelected(item);
		}
		
		return retval;
	}

	/**
	 * Checks the session again.
	 */
	@Override
	protected void onResume() {
		
		super.onResume();

		// Checked again on every resume, so a token cleared while another screen was in front
		// sends the user to the start screen.
		if (loginCheckEnabled && Session.isTokenEmpty(this)) {
			// No session token: leave this screen.
			Session.openStart(this, false);
			finish();
			
		} else if (loginCheckEnabled) {
			session = Session.getToken(this);
			loginChecked = true;
		} 
		
	}

	@Override
	protected void onStart() {
		
		super.onStart();

		// A start is reported only with a token present or the check off. onStop reports every
		// stop.
		if (!loginCheckEnabled || !Session.isTokenEmpty(this)) {
			AnalyticsTracker.trackActivityStart(this);
		}
		
	}
	
	@Override
	protected void onStop() {
		
		super.onStop();
		
		// Called on every stop, whether or not a start was reported.
		AnalyticsTracker.trackActivityStop(this);
	}

}
