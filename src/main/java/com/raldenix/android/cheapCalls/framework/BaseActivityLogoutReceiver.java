/*
 * Finishes the BaseActivity it was built with whenever a broadcast arrives; the intent is not
 * read, so the registration decides which broadcasts trigger it.
 */
package com.raldenix.android.cheapCalls.framework;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Closes its BaseActivity on LOGOUT.
 */
class BaseActivityLogoutReceiver extends BroadcastReceiver {
	final BaseActivity activity;

	BaseActivityLogoutReceiver(BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		activity.finish();
	}
}
