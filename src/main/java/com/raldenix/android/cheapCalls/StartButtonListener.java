/*
 * Forwards each click to Start.openLogin; the clicked view is never read.
 */
package com.raldenix.android.cheapCalls;

import android.view.View;

/**
 * login button of the start screen: opens the login screen
 */
class StartButtonListener implements View.OnClickListener {
	final Start start;

	StartButtonListener(Start start) {
		this.start = start;
	}

	@Override
	public void onClick(View v) {
		start.openLogin();
	}
}
