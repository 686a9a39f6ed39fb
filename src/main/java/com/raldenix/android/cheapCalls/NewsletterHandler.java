/*
 * Handles the message that NewsletterSubscribeRunnable sends once its backend call returns,
 * reading the result that the runnable left in the activity's userSettings field. On success the
 * local user's newsletter flag is toggled and the screen updated. Otherwise an alert shows the
 * backend's message.
 */
package com.raldenix.android.cheapCalls;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;

class NewsletterHandler extends Handler {
    final UserEditActivity activity;

    NewsletterHandler(UserEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // Any message triggers this, because what is not checked; while no result is stored,
        // nothing happens and the button stays disabled.
        if (activity.userSettings != null) {
            if (activity.userSettings.isSuccess()) {
                activity.updateNewsletterState(activity.user.toggleNewsletter());
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setIcon(R.drawable.icon_status_alert);
                String dialogTitle = activity.getString(R.string.user_edit_newsletter_error_dialog_title);
                builder.setTitle(dialogTitle);
                builder.setMessage(activity.userSettings.getMessage());
                // Not cancelable, so the dialog closes only through its OK button.
                builder.setCancelable(false);
                String ok = activity.getString(R.string.error_ok);
                builder.setPositiveButton(ok, new DismissDialogListener(this));
                AlertDialog alert = builder.create();
                alert.show();
            }
            // Re-enabled on success and failure alike, so the user can send another request.
            activity.newsletterButton.setEnabled(true);
        }
    }
}
