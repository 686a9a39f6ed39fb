/*
 * Finishes the BaseListActivity it was built with on any broadcast it gets, without reading the
 * intent.
 */
package com.raldenix.android.cheapCalls.framework;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Closes its BaseListActivity on LOGOUT.
 */
class BaseListActivityLogoutReceiver extends BroadcastReceiver {
	final BaseListActivity activity;

	BaseListActivityLogoutReceiver(BaseListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		activity.finish();
	}
}
