/*
 * Forwards NEWS_AVAILABLE broadcasts to SetNewsNotificationService by retargeting the received
 * intent itself. Its news id and message extras therefore arrive unchanged. Other actions are
 * ignored.
 */
package com.raldenix.android.cheapCalls.background;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.commonsware.cwac.wakeful.WakefulIntentService;

public class RecommendReceiver extends BroadcastReceiver {

    public RecommendReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("com.raldenix.android.cheapCalls.action.NEWS_AVAILABLE")) {
            intent.setClass(context, SetNewsNotificationService.class);
            WakefulIntentService.sendWakefulWork(context, intent);
        }
    }
}
