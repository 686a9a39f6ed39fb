package com.raldenix.android.cheapCalls.framework;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;

import com.raldenix.android.cheapCalls.support.AnalyticsTracker;
import com.raldenix.android.cheapCalls.support.Session;

/**
 * A {@link Fragment} that checks for a stored session and finishes its
 * activity when there is none.
 */
public abstract class BaseSherlockFragment extends Fragment {

	/**
	 * Whether this fragment checks for a stored session token.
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
	private BroadcastReceiver logoutReceiver = new com.raldenix.android.cheapCalls.framework.BaseSherlockFragmentLogoutReceiver(this);

	/**
	 * Registers only below Honeycomb, and only with the login check enabled. The unregister step
	 * in onDestroy() tests the same conditions.
	 */
	private void registerLogoutReceiver() {

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			// If the version we're running is less than Honeycomb then we
			// register the logoutReceiver.

			if (loginCheckEnabled) {
				// Logout logic.
				IntentFilter logoutFilter = new IntentFilter("com.raldenix.android.cheapCalls.action.LOGOUT");
				LocalBroadcastManager.getInstance(getActivity())
						.registerReceiver(logoutReceiver, logoutFilter);
			}
		}
	}

	/**
	 * loginCheckEnabled has no setter here, so it is always true and the pair stays balanced.
	 */
	private void unregisterLogoutReceiver() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			if (loginCheckEnabled) {
				LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(logoutReceiver);
			}
		}
	}

	@Override
	public void onStart() {

		super.onStart();
		
		// With no token, the start screen opens and the host activity finishes.
		// registerLogoutReceiver below still runs.
		if (loginCheckEnabled && Session.isTokenEmpty(getActivity())) {
			// No session token: leave the activity.
			Session.openStart(getActivity(), false);
			getActivity().finish();
			
		} else if (loginCheckEnabled) { 
			session = Session.getToken(getActivity());
			loginChecked = true;
		} 

		registerLogoutReceiver();
	}
	
	@Override
	public void onStop() {

		super.onStop();

		// Reports a stop for the host activity, not for this fragment alone.
		AnalyticsTracker.trackActivityStop(getActivity());
	}
	
	@Override
	public void onResume() {
		
		super.onResume();
		
		// Repeats the check from onStart(), so a token cleared in the meantime is caught here too.
		if (loginCheckEnabled && Session.isTokenEmpty(getActivity())) {
			// No session token: leave the activity.
			Session.openStart(getActivity(), false);
			getActivity().finish();
			
		} else if (loginCheckEnabled) { 
			session = Session.getToken(getActivity());
			loginChecked = true;
		} 
	}
	
	@Override
	public void onPause() {
		
		super.onPause();
		
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
		
		// Paired with the registration in onStart().
		unregisterLogoutReceiver();
	}
}
