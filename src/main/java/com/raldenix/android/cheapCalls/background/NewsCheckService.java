/*
 * Polls the backend for news and, when the request succeeds and reports unread news, sends an
 * ordered NEWS_AVAILABLE broadcast with the news id and text. Only receivers holding the app's
 * broadcast permission get it, and RecommendReceiver and UnreadNewsReceiver forward that action to
 * SetNewsNotificationService.
 */
package com.raldenix.android.cheapCalls.background;

import android.content.Intent;

import com.commonsware.cwac.wakeful.WakefulIntentService;
import com.raldenix.android.cheapCalls.backend.BackendResultNews;

public class NewsCheckService extends WakefulIntentService {
    public NewsCheckService() {
        super("NewsCheckService");
    }

    @Override
    protected void doWakefulWork(Intent intent) {
        BackendClient client = BackendClient.getInstance(this);

        BackendResultNews result = client.getNews();

        if (result.isSuccess() && result.isUnreadNews()) {
            Intent broadcast = new Intent("com.raldenix.android.cheapCalls.action.NEWS_AVAILABLE");
            broadcast.putExtra("news_id", result.getNewsId());
            broadcast.putExtra("news_message", result.getNews());
            sendOrderedBroadcast(broadcast, "com.raldenix.android.cheapCalls.RECEIVE_CHEAPCALLS_BROADCAST");
        }
    }
}
