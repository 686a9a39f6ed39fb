/*
 * Finishes the OneTimeFragmentActivity it was built with on any broadcast it gets, whatever the
 * intent carries.
 */
package com.raldenix.android.cheapCalls.framework;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Closes its OneTimeFragmentActivity on LOGIN_REGISTRATION_PROCESS_FINISHED.
 */
class OneTimeLoginReceiver extends BroadcastReceiver {
	final OneTimeFragmentActivity activity;

	OneTimeLoginReceiver(OneTimeFragmentActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		activity.finish();
	}
}
