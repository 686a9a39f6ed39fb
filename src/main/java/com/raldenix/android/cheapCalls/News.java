/*
 * Shows a news message from the intent extras in a dialog and finishes as soon as the activity is
 * left. Each onResume marks the activity as resumed and calls showNews. showNews finishes when
 * "news_message" or "news_id" is missing or empty, and otherwise opens dialog 0 through
 * showDialogSafely. onPause clears the flag and finishes, so the dialog never outlives one visit
 * to the foreground.
 */
package com.raldenix.android.cheapCalls;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.raldenix.android.cheapCalls.framework.BaseActivity;

/**
 * Activity that shows the latest news to the user.
 */
public class News extends BaseActivity {

	private String message;
	String newsId;

	/*
	 * Show the dialog only while the activity is resumed, to avoid
	 * crashing; otherwise finish this activity.
	 */
	private void showDialogSafely(int id) {
		try {
			// When not resumed it finishes instead, so the activity never stays open without its
			// dialog.
			if (resumed) {
				showDialog(id);
			} else {
				finish();
			}
		} catch (Exception e) {
			Log.e("CHEAP_CALLS", "Dialog could not be opened. " + e.getMessage());
			finish();
		}
	}

	/* keep track if the activity has been resumed (in foreground) */
	private boolean resumed = false;

	private void showNews() {
		Intent intent = getIntent();
		message = intent.getStringExtra("news_message");
		newsId = intent.getStringExtra("news_id");

		if (message == null || message.equals("") || newsId == null
				|| newsId.equals("")) {
			finish();
		} else {
			showDialogSafely(0);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setLoginCheckEnabled(false);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected Dialog onCreateDialog(int id) {

		Dialog dialog;

		switch (id) {

		case 0:

			// Uses the message that showNews read before it first requested dialog 0.
			dialog = new AlertDialog.Builder(this)
					.setIcon(R.drawable.ic_dialog_cheapcalls)
					.setTitle(getString(R.string.news_title))
					.setMessage(message)
					.setPositiveButton(getString(R.string.news_confirm_dialog),
							new NewsDialogClickListener(this))
					.setOnCancelListener(new NewsCancelListener(this)).create();

			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	protected void onPause() {
		super.onPause();
		resumed = false;
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumed = true;
		showNews();
	}
}
