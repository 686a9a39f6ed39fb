/*
 * Routes every click on the dial pad to the DialerFragment by the view's id.
 */
package com.raldenix.android.cheapCalls.fragments;

import android.view.View;
import android.widget.Button;

import com.raldenix.android.cheapCalls.R;

/**
 * keys, delete and call button of the dial pad
 */
class DialerClickListener implements View.OnClickListener {
	final DialerFragment fragment;

	DialerClickListener(DialerFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialer_call:
			fragment.callNumber();
			break;
		case R.id.dialer_delete:
			fragment.deleteDigit();
			break;
		// Any other id counts as a key and is cast to Button, so besides call and delete only
		// Buttons may get this listener.
		default:
			// a key of the pad
			fragment.addDigit(((Button) v).getText());
			break;
		}
	}
}
