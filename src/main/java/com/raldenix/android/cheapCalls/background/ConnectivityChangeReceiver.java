/*
 * Forwards each connectivity broadcast to ConnectivityChangeService as wakeful work.
 */
package com.raldenix.android.cheapCalls.background;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.commonsware.cwac.wakeful.WakefulIntentService;

/**
 * Hands each connectivity change to ConnectivityChangeService. The intent is forwarded, so the
 * network info extra reaches the service unchanged.
 */
public class ConnectivityChangeReceiver extends BroadcastReceiver {

    public ConnectivityChangeReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        intent.setClass(context, ConnectivityChangeService.class);
        // sendWakefulWork takes a wake lock before it starts the service, so the device stays
        // awake until the service has done the work.
        WakefulIntentService.sendWakefulWork(context, intent);
    }
}
