/*
 * Skip-button click handler: shows an info dialog under request code 1002, and answering it either
 * way makes the activity call skipVerification().
 */
package com.raldenix.android.cheapCalls.framework;

import android.view.View;

import com.raldenix.android.cheapCalls.R;

class VerificationSkipClickListener implements View.OnClickListener {
	final BaseVerificationActivity activity;
	
	VerificationSkipClickListener(BaseVerificationActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// 1002: request code of the skip confirmation
		activity.showInfoDialog(
						1002,
						activity.getString(R.string.verification_skip_info));
	}

}
