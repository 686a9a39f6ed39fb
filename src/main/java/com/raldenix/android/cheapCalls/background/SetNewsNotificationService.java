/*
 * Shows the news notification from the id and message extras of a forwarded NEWS_AVAILABLE intent,
 * using the news title string. Both extras must be non-null and non-empty, otherwise nothing is
 * shown.
 */
package com.raldenix.android.cheapCalls.background;

import android.content.Intent;

import com.commonsware.cwac.wakeful.WakefulIntentService;
import com.raldenix.android.cheapCalls.R;
import com.raldenix.android.cheapCalls.support.NotificationHelper;

public class SetNewsNotificationService extends WakefulIntentService {

    public SetNewsNotificationService() {
        super("SetNewsNotificationService");
    }

    @Override
    protected void doWakefulWork(Intent intent) {

        final String id = intent.getStringExtra("news_id");
        final String msg = intent.getStringExtra("news_message");

        if (msg != null && !msg.equals("") && id != null && ! id.equals("")) {
            NotificationHelper.showNewsNotification(this, getString(R.string.news_title), id, msg, 1);
        }
    }

}
