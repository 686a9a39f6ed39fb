/*
 * Finishes the BasePreferenceActivity it was built with on any broadcast it gets; which broadcasts
 * those are is set where the receiver is registered.
 */
package com.raldenix.android.cheapCalls.framework;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Closes its BasePreferenceActivity on LOGOUT.
 */
class BasePreferenceActivityLogoutReceiver extends BroadcastReceiver {
	final BasePreferenceActivity activity;

	BasePreferenceActivityLogoutReceiver(BasePreferenceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		activity.finish();
	}
}
