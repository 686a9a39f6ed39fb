/*
 * Finishes the activity holding the BaseSherlockFragment on any broadcast it gets, looking the
 * activity up at that moment and never reading the intent.
 */
package com.raldenix.android.cheapCalls.framework;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Closes the activity of its BaseSherlockFragment on LOGOUT.
 */
class BaseSherlockFragmentLogoutReceiver extends BroadcastReceiver {
	final BaseSherlockFragment fragment;

	BaseSherlockFragmentLogoutReceiver(BaseSherlockFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		fragment.getActivity().finish();
	}
}
