/*
 * Receives alarm broadcasts and, when the "cheap_calls_alarm_key" extra names the cronjob, hands
 * the work to CronjobService through its wakeful enqueue.
 */
package com.raldenix.android.cheapCalls.background;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmReceiver extends BroadcastReceiver {
    
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getStringExtra("cheap_calls_alarm_key");
        
        if (action.equals("cheap_calls_alarm_cronjob")) {
            CronjobService.enqueue(context);
        }
    }

}
