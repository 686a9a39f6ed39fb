/*
 * Background job that asks the backend to set the newsletter status, stores the result on the
 * activity, then sends message 1 to the activity's handler.
 */
package com.raldenix.android.cheapCalls;

import android.os.Message;

import com.raldenix.android.cheapCalls.background.BackendClient;
import com.raldenix.android.cheapCalls.support.AppPrefs;

class NewsletterSubscribeRunnable implements Runnable {
    final UserEditActivity activity;

    NewsletterSubscribeRunnable(UserEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        BackendClient client = BackendClient.getInstance(activity.getApplicationContext());
        // The requested value is the opposite of the current flag, so a subscribed user sends
        // false; the local flag changes only later, in the handler, on success.
        activity.userSettings = client.setNewsletterStatus(AppPrefs.getAuthToken(activity.getApplicationContext()), !activity.user.isNewsletter());
        Message msg = Message.obtain();
        msg.what = 1;
        activity.handler.sendMessage(msg);
    }
}
