/*
 * Switches background calling on or off through a queued wakeful intent whose boolean extra
 * carries the choice; enable and disable both go through sendToggle. Enabling turns on the
 * background, notification and rate preferences and shows the persistent status notification.
 * Disabling cancels the primary notification and clears only the background preference, leaving
 * the notification and rate settings as they were.
 */
package com.raldenix.android.cheapCalls.background;

import android.content.Context;
import android.content.Intent;

import com.commonsware.cwac.wakeful.WakefulIntentService;
import com.raldenix.android.cheapCalls.R;
import com.raldenix.android.cheapCalls.support.AppPrefs;
import com.raldenix.android.cheapCalls.support.NotificationHelper;

public class ToggleBackgroundService extends WakefulIntentService {

    public ToggleBackgroundService() {
        super("ToggleBackgroundService");
    }

    public static void enable(Context context) {
        ToggleBackgroundService.sendToggle(context, true);
    }

    private static void sendToggle(Context context, boolean value) {
        Intent service = new Intent(context, ToggleBackgroundService.class);
        service.putExtra("enabled_background_service", value);
        WakefulIntentService.sendWakefulWork(context, service);
    }

    public static void disable(Context context) {
        ToggleBackgroundService.sendToggle(context, false);
    }

    @Override
    protected void doWakefulWork(Intent intent) {
        // An intent without the extra does nothing, so starting the service without going through
        // sendToggle leaves all settings unchanged.
        if(intent.hasExtra("enabled_background_service")){
            boolean enable = intent.getBooleanExtra("enabled_background_service", false);
            if (enable) {
                AppPrefs.setEnableBackground(this, true);
                AppPrefs.setShowNotif(this, true);
                AppPrefs.setShowRate(this, true);

                NotificationHelper.showPersistentStatusNotification(this,
                        getString(R.string.notif_status_title),
                        getString(R.string.notif_status_ticker),
                        getString(R.string.notif_status_message));
            } else {
                NotificationHelper.cancelPrimaryNotification(this);
                AppPrefs.setEnableBackground(this, false);
            }
        }
    }
}
