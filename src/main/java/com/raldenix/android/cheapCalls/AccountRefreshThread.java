package com.raldenix.android.cheapCalls;

import com.raldenix.android.cheapCalls.background.BackendClient;
import com.raldenix.android.cheapCalls.support.AppPrefs;

/**
 * Sends the stored auth token to setTelesonMigrationFlag. The result is discarded and nothing is posted
 * back.
 */
class AccountRefreshThread extends Thread {
    final TopUpActivity activity;

    AccountRefreshThread(TopUpActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        BackendClient.getInstance(activity).setTelesonMigrationFlag(AppPrefs.getAuthToken(activity));
    }
}
