package com.raldenix.android.cheapCalls.framework;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Base class for handling the BroadcastReceiver's behavior in the login / registration execution flow.
 * 
 */
public abstract class OneTimeFragmentActivity extends BaseFragmentActivity {

	/**
	 * Registered in onCreate and unregistered in onDestroy, both only below Honeycomb.
	 */
	private BroadcastReceiver loginReceiver = new OneTimeLoginReceiver(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Runs after BaseFragmentActivity.onCreate, so this registration happens even when its
		// session check has already called finish().
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			// If the version we're running is less than Honeycomb then we
			// register the loginReceiver.
			IntentFilter logoutFilter = new IntentFilter("com.raldenix.android.cheapCalls.action.LOGIN_REGISTRATION_PROCESS_FINISHED");
			LocalBroadcastManager.getInstance(this).registerReceiver(loginReceiver,
							logoutFilter);
		}

	}

	/**
	 * Unregister the {@link BroadcastReceiver}.
	 */
	@Override
	protected void onDestroy() {

		super.onDestroy();

		// Uses the same version test as the registration, so only a receiver registered in
		// onCreate is removed.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			// If the version we're running is less than Honeycomb then we
			// unregister the loginReceiver.
			LocalBroadcastManager.getInstance(this).unregisterReceiver(loginReceiver);
		}

	}
	
	
}
