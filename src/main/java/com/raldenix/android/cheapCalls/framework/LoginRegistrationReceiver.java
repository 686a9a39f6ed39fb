/*
 * Finishes the LoginRegistrationFlowActivity it was built with on any broadcast it gets; the
 * intent is not read, so the registration decides what triggers it.
 */
package com.raldenix.android.cheapCalls.framework;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Closes its LoginRegistrationFlowActivity on LOGIN_REGISTRATION_PROCESS_FINISHED.
 */
class LoginRegistrationReceiver extends BroadcastReceiver {
	final LoginRegistrationFlowActivity activity;

	LoginRegistrationReceiver(LoginRegistrationFlowActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		activity.finish();
	}
}
