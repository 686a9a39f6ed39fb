/*
 * Retargets each push broadcast to NewMessageService and starts that service as wakeful work.
 */
package com.raldenix.android.cheapCalls.background;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.commonsware.cwac.wakeful.WakefulIntentService;

/**
 * Receives push messages (the manifest declares it for the push RECEIVE action) and hands them,
 * with their extras, to the message branch of NewMessageService.
 */
public class PushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        intent.setClass(context, NewMessageService.class);
        // The marker is added to the broadcast's own extras, which all stay in the intent.
        intent.putExtra("extra_handle_gcm", "extra_handle_gcm_msg");
        // The wake lock is held until the service ends its work.
        WakefulIntentService.sendWakefulWork(context, intent);
    }
}
