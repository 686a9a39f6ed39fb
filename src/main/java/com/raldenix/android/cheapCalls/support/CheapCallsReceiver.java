/*
 * Handles two ordered broadcasts. A news action reopens the same intent as the News activity. A
 * verification action starts VerificationInformationDialog with its email and number flags, each
 * false when absent. A match calls abortBroadcast, so lower-priority receivers never see it.
 */
package com.raldenix.android.cheapCalls.support;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.raldenix.android.cheapCalls.News;
import com.raldenix.android.cheapCalls.VerificationInformationDialog;

final class CheapCallsReceiver extends BroadcastReceiver {

	CheapCallsReceiver() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
    if (intent.getAction().equals("com.raldenix.android.cheapCalls.action.NEWS_AVAILABLE")) {
      abortBroadcast();
      // Retargeting the incoming intent keeps its extras for News.
      intent.setClass(context, News.class);
      context.startActivity(intent);
    }
    if (intent.getAction().equals("com.raldenix.android.cheapCalls.action.VERIFICATION_REQUIRED")) {
    	  abortBroadcast();
        VerificationInformationDialog.start(context, intent.getBooleanExtra("email_verified", false), intent.getBooleanExtra("number_verified", false));
    }
	}
}
