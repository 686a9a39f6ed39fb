/*
 * Startup work for each enqueue: it schedules the recurring alarm and queues the news check and
 * upgrade services, then, when a session token exists, shows the status notification if needed,
 * saves the prefix, and queues the verification-status check and GCM registration. The queued
 * services run separately, so this service starts them and does not wait for their results.
 */
package com.raldenix.android.cheapCalls.background;

import android.content.Context;
import android.content.Intent;

import com.commonsware.cwac.wakeful.WakefulIntentService;
import com.raldenix.android.cheapCalls.support.CallUtils;
import com.raldenix.android.cheapCalls.support.NotificationHelper;
import com.raldenix.android.cheapCalls.support.NumberPrefixCheck;
import com.raldenix.android.cheapCalls.support.Session;

/**
 * The alarm, news check and upgrade steps always run. The status notification, prefix save,
 * verification check and GCM registration need a session token.
 */
public class InitService extends WakefulIntentService {

    public InitService() {
        super("InitService");
    }

    private void initialize() {
        if (!Session.isTokenEmpty(this)) {

            NotificationHelper.showStatusNotificationIfNeeded(this);

            NumberPrefixCheck.savePrefix(this, BackendClient.getInstance(this));

            WakefulIntentService.sendWakefulWork(this, CheckVerificationStatusService.class);
            Intent intent = new Intent();
            intent.setClass(this, NewMessageService.class);
            // This extra value is what NewMessageService.doWakefulWork checks to take its token
            // upload path.
            intent.putExtra("extra_handle_gcm", "extra_handle_gcm_reg");
            WakefulIntentService.sendWakefulWork(this, intent);
        }
    }

    public static void enqueue(Context context) {
        WakefulIntentService.sendWakefulWork(context, InitService.class);
    }

    private void runStartupTasks() {
        CallUtils.scheduleAlarm(this);
        WakefulIntentService.sendWakefulWork(this, NewsCheckService.class);
        WakefulIntentService.sendWakefulWork(this, UpgradeService.class);
    }

    @Override
    protected void doWakefulWork(Intent intent) {
        // The startup tasks run first and unconditionally, so the alarm is scheduled even for a
        // user without a session.
        runStartupTasks();
        initialize();
    }
}
