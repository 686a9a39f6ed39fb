/*
 * Finishes the BaseFragmentActivity it was built with on any broadcast it gets; the intent itself
 * is never checked.
 */
package com.raldenix.android.cheapCalls.framework;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Closes its BaseFragmentActivity on LOGOUT.
 */
class BaseFragmentActivityLogoutReceiver extends BroadcastReceiver {
	final BaseFragmentActivity activity;

	BaseFragmentActivityLogoutReceiver(BaseFragmentActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		activity.finish();
	}
}
