/*
 * Finishes the activity holding the BaseFragment on any broadcast it gets; getActivity is looked
 * up when the broadcast arrives, not at construction.
 */
package com.raldenix.android.cheapCalls.framework;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Closes the activity of its BaseFragment on LOGOUT.
 */
class BaseFragmentLogoutReceiver extends BroadcastReceiver {
	final BaseFragment fragment;

	BaseFragmentLogoutReceiver(BaseFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		fragment.getActivity().finish();
	}
}
