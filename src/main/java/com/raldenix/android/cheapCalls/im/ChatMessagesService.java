/*
 * Handles GCM work in a WakefulIntentService, which keeps the device awake while doWakefulWork
 * runs on its worker thread. The "extra_handle_gcm" extra picks the job: a message intent may post
 * a user-messages notification and play the default sound, a registration request renews the token
 * when needed and sends it to the backend, and a new-token request only registers again. The
 * token, the app version it was issued for and its expiry time are written to AppPrefs by
 * requestToken and read back by syncRegistrationId.
 */
package com.raldenix.android.cheapCalls.im;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.text.TextUtils;

import com.commonsware.cwac.wakeful.WakefulIntentService;
import com.raldenix.android.cheapCalls.R;
import com.raldenix.android.cheapCalls.background.BackendClient;
import com.raldenix.android.cheapCalls.support.AppPrefs;
import com.raldenix.android.cheapCalls.support.NotificationHelper;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

public class ChatMessagesService extends WakefulIntentService {

    public ChatMessagesService() {
        super("ChatMessagesService");
    }

    private void syncRegistrationId() {
        String gcmToken = AppPrefs.getGcmToken(this);
        if (gcmToken == null) {
            gcmToken = requestToken();

        } else {
            int appVersion = AppPrefs.getGcmAppVersion(this);
            // A stored token is replaced when the version code changed since it was issued or its
            // expiry time has passed.
            if (appVersion != getVersionCode() || isTokenExpired()) {
                gcmToken = requestToken();
            }
        }

        // A failed registration returns null, so the backend is updated only with a token, sent
        // along with the auth token.
        if (gcmToken != null)
            BackendClient.getInstance(ChatMessagesService.this).updatePushToken(AppPrefs.getAuthToken(ChatMessagesService.this), gcmToken);
    }

    private void showNotification(String messagesCounter, String chatPartner) {

        // The count is passed both into the notification text and as its own argument.
        NotificationHelper.showUserMessagesNotification(ChatMessagesService.this, chatPartner, getString(R.string.user_message_notify_text,messagesCounter), messagesCounter);
        // play the default notification sound
        try {
            // Sound failures are swallowed; the notification has already been posted by then.
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
            r.play();
        } catch (Exception e) {
        }

    }


    private String requestToken() {
        try {
            String token = GoogleCloudMessaging.getInstance(ChatMessagesService.this).register("YOUR_GCM_SENDER_ID");
            AppPrefs.setGcmToken(ChatMessagesService.this, token);
            // Stores the version code so syncRegistrationId can tell when the app was updated.
            AppPrefs.setGcmAppVersion(ChatMessagesService.this, getVersionCode());
            // the token is renewed after five minutes
            AppPrefs.setGcmTokenExpiryTime(ChatMessagesService.this, System.currentTimeMillis() + 300000L);
            return token;
        } catch (IOException e) {
        }
        // Reached on an IOException, leaving the stored token, version and expiry unchanged.
        return null;
    }

    private void handleGcmMessage(Intent intent) {
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String gcmMessageType = gcm.getMessageType(intent);
        if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(gcmMessageType)) {
            intent.getExtras().toString();
            String message = intent.getStringExtra("message");
            String messagesCounter = intent.getStringExtra("count");
            String chatPartner = intent.getStringExtra("title");

            // Without a count extra one message is assumed, so the text is built with "1".
            if (messagesCounter == null)
                messagesCounter = "1";

            if (message!=null){
                // Only the "update_user_messages" payload posts a notification; other messages are
                // ignored.
                if (message.equals("update_user_messages")){
                    showNotification(messagesCounter, chatPartner);
                }
            }
        }
    }

    private int getVersionCode() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        // Falls back to 0 when the package lookup fails.
        return 0;
    }

    private boolean isTokenExpired() {
        long expiryTime = AppPrefs.getGcmTokenExpiryTime(this);
        // Expired only once the current time is strictly past the stored time.
        return System.currentTimeMillis() > expiryTime;
    }

    @Override
    protected void doWakefulWork(Intent intent) {
        String action = intent.getStringExtra("extra_handle_gcm");
        if (!TextUtils.isEmpty(action)) {
            if (action.equals("extra_handle_gcm_msg")) {
                handleGcmMessage(intent);
            }
            // Registration sync runs only when Google Play services report SUCCESS; otherwise the
            // request is dropped without notice.
            if (action.equals("extra_handle_gcm_reg")
                    && GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS) {
                syncRegistrationId();
            }

            if (action.equals("extra_handle_reg_new_token")) {
                requestToken();
            }
        }
    }

}
