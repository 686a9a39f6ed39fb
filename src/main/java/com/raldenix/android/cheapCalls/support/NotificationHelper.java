/*
 * Posts and cancels the app's status-bar notifications. Static helpers build one notification for
 * each kind of event, and the posting helpers pass through postNotification, which fills in a
 * default target activity, notification id and flags when the caller passes null. Each kind uses a
 * fixed negative id, except news, which uses its parsed id, and chat, which adds the partner name
 * as a tag. Posting again therefore replaces the earlier entry, and the cancel helpers remove it
 * by that id. The instance methods drive one number-verification notification through a builder
 * kept between calls: showVerificationProgress must run first, then updateVerificationCountdown
 * and showVerificationResult reshow it under the same id.
 */
package com.raldenix.android.cheapCalls.support;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.raldenix.android.cheapCalls.CheapCalls;
import com.raldenix.android.cheapCalls.News;
import com.raldenix.android.cheapCalls.Preferences;
import com.raldenix.android.cheapCalls.R;
import com.raldenix.android.cheapCalls.UserMessages;
import com.raldenix.android.cheapCalls.im.ChatDetailActivity;

public class NotificationHelper {

    /**
     * Fixed ids let a later post replace the same notification and let the cancel helpers find it.
     * PRIMARY and SECONDARY are the fallback ids that postNotification uses for ongoing and other
     * notifications when it is given no id.
     */
    private static final int PRIMARY_STATUSBAR_NOTIFICATION_ID   = -100;
    private static final int SECONDARY_STATUSBAR_NOTIFICATION_ID = -200;
    private static final int USER_MESSAGES_NOTIFICATION_ID       = -300;
    private static final int NUMBER_VERIFICATION_NOTIFICATION_ID = -400;
    private static final int CHAT_MESSAGES_NOTIFICATION_ID       = -500;
    /**
     * Set to true on the Preferences intent that postNotification builds for a non-ongoing
     * notification that has no content intent.
     */
    private static final String EXTRA_STATUS_BAR_INTENT          = "EXTRA_STATUS_BAR_INTENT";

    /**
     * Created by showVerificationProgress and reused by the two later verification methods; it is
     * null until then.
     */
    private NotificationCompat.Builder           builder;
    private Context             context;
    private NotificationManager notificationManager;

    /**
     * Kept private so that every instance is built with a Context and a NotificationManager.
     */
    @SuppressWarnings("unused")
    private NotificationHelper() {}

    public NotificationHelper(Context context) {
        this.context = context;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Removes the ongoing notification that showPersistentStatusNotification posts under the
     * primary id.
     */
    public static void cancelPrimaryNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(PRIMARY_STATUSBAR_NOTIFICATION_ID);
    }

    /**
     * Cancels only an untagged notification with this id. Chat notifications are posted with a
     * tag, so an id alone does not match them.
     */
    public static void cancelNotificationById(Context context, int id) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(id);
    }

    public static void showUserMessagesNotification(Context context, String title, String message, String messagesCount) {
        Intent intent = new Intent(context, UserMessages.class);
        intent.setData(Uri.parse("cheapcalls://usermessages/"+System.currentTimeMillis())); //set unique intent data for each notification
        try {
            // messagesCount is parsed before postNotification is called, so a non-numeric count
            // skips the notification and is only logged. The parsed count becomes the notification
            // number, and FLAG_AUTO_CANCEL is ORed onto the flags.
            postNotification(context, title,
                                      message + "\n" + title,
                                                             message,
                                                             false,
                                                             Integer.valueOf(messagesCount),
                                                             intent,
                                                             USER_MESSAGES_NOTIFICATION_ID,
                                                             R.drawable.icon_status_news,
                                                             Notification.FLAG_AUTO_CANCEL,
                                                             null);
        } catch (NumberFormatException e) {
            Log.e("CHEAP_CALLS", "Could not set the status bar notification for the user messages. " + e.getMessage());
        }
    }

    public static void showIconNotification(Context context, String title, String ticker, String message, int iconId) {
        // Passes ongoing false with no intent and no id, so the notification gets the secondary
        // id, opens Preferences and is cleared when tapped; cancelStatusNotification removes it.
        postNotification(context, title, ticker, message, false, null, null, null, iconId,null, null);
    }

    public static void showNewsNotification(Context context, String newsType, String newsId, String message, Integer notificationId) {
        Intent intent = new Intent(context, News.class);
        intent.putExtra("news_id", newsId);
        intent.putExtra("news_message", message);
        intent.setData(Uri.parse("cheapcalls://news/" + newsId));
        try {
            // The news id doubles as the notification id, so each news item gets its own entry and
            // reposting the same id replaces it. A non-numeric newsId throws before anything is
            // posted and is only logged. The data URI for each news id keeps the PendingIntents of
            // different news items apart.
            postNotification(context, newsType,
                                      message,
                                      message,
                                      false,
                                      null,
                                      intent,
                                      Integer.valueOf(newsId),
                                      R.drawable.icon_status_news,
                                      null,
                                      null);
        } catch (NumberFormatException e) {
            Log.e("CHEAP_CALLS", "Could not set the status bar notification for the latest news. " + e.getMessage());
        }
    }

    public static void showChatNotification(Context context, String chatPartnerName, String subtext, String messagesCount, String chatPartnerNumber) {
        Intent intent = new Intent(context, ChatDetailActivity.class);
        intent.putExtra("chatpartner_number", chatPartnerNumber);
        intent.setData(Uri.parse("cheapcalls://chatmessages/"+System.currentTimeMillis())); //set unique intent data for each notification
        try {
            // All chats share CHAT_MESSAGES_NOTIFICATION_ID, but the partner name used as the tag
            // gives each partner a separate notification. A second post for the same partner
            // replaces the first.
            postNotification(context, chatPartnerName,
                    subtext + "\n" + chatPartnerName,
                    subtext,
                    false,
                    Integer.valueOf(messagesCount),
                    intent,
                    CHAT_MESSAGES_NOTIFICATION_ID,
                    R.drawable.icon_status_news,
                    Notification.FLAG_AUTO_CANCEL,
                    chatPartnerName); // used as the notification tag
        } catch (NumberFormatException e) {
            Log.e("CHEAP_CALLS", "Could not set the status bar notification for the user messages. " + e.getMessage());
        }
    }

    /**
     * Builds and posts one notification, and null arguments select defaults. Example: ongoing true
     * with a null intent, id and flag opens CheapCalls, gets FLAG_NO_CLEAR | FLAG_ONGOING_EVENT
     * and id -100. Ongoing false with the same nulls opens Preferences, gets FLAG_AUTO_CANCEL and
     * id -200.
     */
    public static void postNotification(Context context, String contentTitle, String tickerText, String contentText, boolean ongoing, Integer number, Intent contentIntent, Integer notificationId, Integer iconId, Integer flag, String tag) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A null icon falls back to the generic status icon.
        int icon             = (iconId == null) ? R.drawable.icon_status : iconId;
        long currentTimeMillis = System.currentTimeMillis();

        Notification notification = new Notification(icon, tickerText, currentTimeMillis);
        Intent intent = null;

        // A caller-supplied intent is used unchanged; a default target is built only when none is
        // given.
        if (contentIntent == null) {
            if (ongoing) {
                intent = new Intent(context, CheapCalls.class);
            } else {
                intent = new Intent(context, Preferences.class);
                intent.putExtra(EXTRA_STATUS_BAR_INTENT, true);
            }
        }

        // With request code 0 and no flags, an intent that matches an earlier one by action, data
        // and component reuses that PendingIntent with its old extras. This is why the callers
        // give each intent distinct data.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, (intent != null) ? intent : contentIntent, 0);

        notification.setLatestEventInfo(context, contentTitle, contentText, pendingIntent);

        // A null number leaves the count badge unset.
        if (number != null)
            notification.number = number;

        // if the notification id is not set make the following assumptions:
        // - if the notification is "ongoing" use the id for PRIMARY notifications
        // - if the notification is not "ongoing" use the id for SECONDARY notifications
        if (notificationId == null) {
            if (ongoing) {
                notification.flags = Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
                notificationId = PRIMARY_STATUSBAR_NOTIFICATION_ID;
            } else {
                notification.flags = Notification.FLAG_AUTO_CANCEL;
                notificationId = SECONDARY_STATUSBAR_NOTIFICATION_ID;
            }
        }

        // The caller's flag is ORed onto any default flags; zero or negative values are ignored.
        if ((flag != null) && (flag.intValue() > 0))
            notification.flags |= flag.intValue();

        // With a tag, the pair of tag and id identifies the notification, so a tagged post and an
        // untagged post with the same id do not replace each other.
        if (tag == null)
            notificationManager.notify(notificationId, notification);
        else
            notificationManager.notify(tag, notificationId, notification);
    }

    /**
     * Removes the secondary notification, which non-ongoing posts without their own id use.
     */
    public static void cancelStatusNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(SECONDARY_STATUSBAR_NOTIFICATION_ID);
    }

    public static void showPersistentStatusNotification(Context context, String contentTitle, String tickerText, String contentText) {
        // The only ongoing caller here. With no id it gets the primary id and cannot be swiped
        // away.
        postNotification(context, contentTitle, tickerText, contentText, true, null, null, null, null, null, null);
    }

    public static void cancelUserMessagesNotification(Context context) {
        NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(USER_MESSAGES_NOTIFICATION_ID);
    }

    public static void showStatusNotificationIfNeeded(Context context) {
        boolean backgroundEnabled = AppPrefs.isBackgroundEnabled(context);
        boolean showNotif         = AppPrefs.isShowNotif(context);
        boolean tokenEmpty        = Session.isTokenEmpty(context);

        // Shown only when background mode and the notification setting are both on and the session
        // has a token. Otherwise nothing is posted, and any notification already shown stays.
        if (backgroundEnabled && showNotif && ! tokenEmpty) {
            NotificationHelper.showPersistentStatusNotification(context, context.getString(R.string.notif_status_title),
                                                                         context.getString(R.string.notif_status_ticker),
                                                                         context.getString(R.string.notif_status_message));
        }
    }

    /**
     * Creates and shows a notification that informs the user that the number
     * verification is in progress.
     *
     */
    public void showVerificationProgress() {
        // create a new notification
        long timestamp = System.currentTimeMillis();
        // Replaces any earlier builder, so a new verification starts from fresh content. The later
        // setSmallIcon call overrides the first, and auto-cancel clears the notification when
        // tapped.
        builder = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.icon)
                .setContentTitle(context.getString(R.string.number_verification_send_dialog_progress_title))
                .setContentText(context.getString(R.string.number_verification_send_dialog_progress_message))
                .setSmallIcon(R.drawable.cheapcalls_badge)
                .setWhen(timestamp)
                .setAutoCancel(true);

        // create a pending intent containing the CheapCalls main view
        Intent intent = new Intent(context, CheapCalls.class);
        intent.putExtra("id", 4);
        // The task stack places the parent activities declared for CheapCalls below it, so Back
        // from the opened view follows that hierarchy. FLAG_UPDATE_CURRENT refreshes the extras of
        // a matching PendingIntent.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(CheapCalls.class);
        stackBuilder.addNextIntent(intent);
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);

        // show notification
        notificationManager.notify(NUMBER_VERIFICATION_NOTIFICATION_ID, builder.build());
    }

    /**
     * Updates the progress notification with the remaining time
     *
     * @param secondsRemaining
     */
    public void updateVerificationCountdown(int secondsRemaining) {
        // Must follow showVerificationProgress on this instance, because it reuses the builder
        // created there.
        String notificationTitle = context.getString(R.string.number_verification_waiting_code_title);
        // The seconds fill the format string's placeholder, so 42 appears as 42 in the text.
        // setNumber shows the same value as the count.
        String notificationText = context.getString(R.string.number_verification_notification_time_left, secondsRemaining);

        // update the notification
        builder.setContentTitle(notificationTitle);
        builder.setContentText(notificationText);
        builder.setNumber(secondsRemaining);
        // Reposting under the same id replaces the progress notification instead of adding a
        // second one.
        notificationManager.notify(NUMBER_VERIFICATION_NOTIFICATION_ID, builder.build());
    }

    /**
     * Shows the result of the number verification
     *
     * @param resultId
     * @param title
     * @param message
     */
    public void showVerificationResult(int resultId, String title, String message) {
        // Also reuses the builder from showVerificationProgress. It keeps that builder's intent
        // and timestamp and changes only the icon, title and text.
        builder.setSmallIcon(R.drawable.icon);
        builder.setContentTitle(title);
        builder.setContentText(message);

        notificationManager.notify(NUMBER_VERIFICATION_NOTIFICATION_ID, builder.build());
    }
}
