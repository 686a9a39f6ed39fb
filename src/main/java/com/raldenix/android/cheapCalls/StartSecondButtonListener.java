/*
 * Forwards each click to Start.openRegistration; the clicked view is ignored, so one instance
 * could serve any button.
 */
package com.raldenix.android.cheapCalls;

import android.view.View;

/**
 * registration button of the start screen: opens the registration screen
 */
class StartSecondButtonListener implements View.OnClickListener {
	final Start start;

	StartSecondButtonListener(Start start) {
		this.start = start;
	}

	@Override
	public void onClick(View v) {
		start.openRegistration();
	}
}
