/*
 * Handles GCM work selected by the "extra_handle_gcm" extra: the message value processes an
 * incoming push, the registration value uploads the push token to the backend, and the new-token
 * value only fetches and stores a fresh token. A token is fetched again when none is stored, when
 * the stored app version differs from the installed one, or when its stored expiry time has
 * passed. Each fetch records token, version code and an expiry five minutes ahead in AppPrefs. An
 * "update_user_messages" push shows a chat notification, optionally plays the default notification
 * sound, and requests the chat messages from the backend.
 */
package com.raldenix.android.cheapCalls.background;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.commonsware.cwac.wakeful.WakefulIntentService;
import com.raldenix.android.cheapCalls.R;
import com.raldenix.android.cheapCalls.support.AppPrefs;
import com.raldenix.android.cheapCalls.support.NotificationHelper;
import com.raldenix.android.cheapCalls.support.Session;

import java.io.IOException;

public class NewMessageService extends WakefulIntentService {

    public NewMessageService() {
        super("NewMessageService");
    }

    private void uploadGcmToken() {
        String token = AppPrefs.getGcmToken(this);
        if (token == null) {
            token = fetchGcmToken();
        }
        else if (AppPrefs.getGcmAppVersion(this) != getAppVersionCode() || isTokenExpired()) {
            token = fetchGcmToken();
        }

        // A failed fetch leaves the token null, so nothing is uploaded on that run.
        if (token != null) {
            BackendClient client = BackendClient.getInstance(this);
            client.updatePushToken(AppPrefs.getAuthToken(this), token);
        }
    }

    private void showChatNotification(String sender, String subject, String count) {
        // The count string is used both as the format argument of the notification text and as its
        // own notification value.
        NotificationHelper.showChatNotification(this, subject, getString(R.string.chat_message_notify_text, count), count, sender);

        if (AppPrefs.isChatSoundEnabled(getApplicationContext())) {
            // Any failure while playing the sound is swallowed, so the notification already shown
            // stays in place.
            try {
                Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
                r.play();
            } catch (Exception e) {
            }
        }
    }


    private String fetchGcmToken() {
        String token = null;
        try {
            token = com.google.android.gms.gcm.GoogleCloudMessaging.getInstance(this).register("YOUR_GCM_SENDER_ID");
            AppPrefs.setGcmToken(this, token);
            AppPrefs.setGcmAppVersion(this, getAppVersionCode());
            // 5 * 60 * 1000 = 300000 ms, so a registration run more than five minutes after a
            // fetch fetches again.
            AppPrefs.setGcmTokenExpiryTime(this, System.currentTimeMillis() + 5 * 60 * 1000);
        } catch (IOException e) {
            // On IOException nothing new is stored and null is returned, so earlier stored values
            // remain.
            token = null;
        }
        return token;
    }

    private void handleGcmMessage(Intent intent) {
        com.google.android.gms.gcm.GoogleCloudMessaging gcm = com.google.android.gms.gcm.GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);

        if ("gcm".equals(messageType)) {
            intent.getExtras().toString();
            String mes = intent.getStringExtra("message");
            String count = intent.getStringExtra("count");
            String subject = intent.getStringExtra("title");
            String sender = intent.getStringExtra("sender");

            if (count == null) {
                // A push without a count is shown as one message.
                count = "1";
            }

            // Only this message value leads to a notification and a chat fetch; other GCM payloads
            // are ignored.
            if (mes != null && mes.equals("update_user_messages")) {
                showChatNotification(sender, subject, count);
                BackendClient client = BackendClient.getInstance(this);
                client.getChatMessages(Session.getToken(this));
            }
        }
    }

    private int getAppVersionCode() {
        int version = 0;
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // A failed package lookup yields 0, and that 0 is what gets stored as the token's app
            // version.
            version = 0;
        }
        return version;
    }


    private boolean isTokenExpired() {
        long expiryDate = AppPrefs.getGcmTokenExpiryTime(this);
        // The comparison is strict, so the token still counts as valid at exactly its expiry
        // millisecond.
        if (System.currentTimeMillis() > expiryDate) {
            return true;
        }
        return false;
    }

    @Override
    protected void doWakefulWork(Intent intent) {

        String data = intent.getStringExtra("extra_handle_gcm");
        // Intents without the extra, or with an empty value, are ignored.
        if (TextUtils.isEmpty(data)) {
            return;
        }


        if (data.equals("extra_handle_gcm_msg")) {
            handleGcmMessage(intent);
        }
        // Each value is checked on its own; a given value matches at most one of the three
        // branches.
        if (data.equals("extra_handle_gcm_reg")) {
            try {
                // Upload needs FROYO or newer and a zero result from
                // GooglePlayServicesUtil.isGooglePlayServicesAvailable. Any exception skips it silently.
                if (Build.VERSION_CODES.FROYO <= Build.VERSION.SDK_INT) {
                    if (com.google.android.gms.common.GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) == com.google.android.gms.common.ConnectionResult.SUCCESS) {
                        uploadGcmToken();
                    }
                }
            } catch (Exception e) {
            }
        }
        if (data.equals("extra_handle_reg_new_token")) {
            fetchGcmToken();
        }
    }
}
