package com.raldenix.android.cheapCalls.background;

import android.content.Context;
import android.content.Intent;

import com.commonsware.cwac.wakeful.WakefulIntentService;
import com.raldenix.android.cheapCalls.support.NumberPrefixCheck;
import com.raldenix.android.cheapCalls.support.Session;

/**
 * Runs on each cronjob alarm: it queues a news check, then saves the service prefix if a session
 * token exists.
 */
public class CronjobService extends WakefulIntentService {

    public CronjobService() {
        super("CronjobService");
    }


    private void savePrefix() {
        if (! Session.isTokenEmpty(this)) {
            NumberPrefixCheck.savePrefix(this, BackendClient.getInstance(this));
        }
    }

    public static void enqueue(Context context) {
        WakefulIntentService.sendWakefulWork(context, CronjobService.class);
    }

    private void enqueueNewsCheck() {
        WakefulIntentService.sendWakefulWork(this, NewsCheckService.class);
    }

    @Override
    protected void doWakefulWork(Intent intent) {
        enqueueNewsCheck();
        savePrefix();
    }
}
