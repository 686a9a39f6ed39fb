/*
 * Shows the user's referral text and code and lets them share the code. onCreate wires the email
 * button to the language chooser and runs ListLoader under a progress dialog with request id 0.
 * showReferralInfo copies a successful result into both text views and into referralCode.
 * shareText formats the chosen language's message with that code and opens the system chooser for
 * an ACTION_SEND intent.
 */
package com.raldenix.android.cheapCalls;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.raldenix.android.cheapCalls.adapter.ListLoader;
import com.raldenix.android.cheapCalls.backend.BackendResultRecommend;
import com.raldenix.android.cheapCalls.backend.Recommend;
import com.raldenix.android.cheapCalls.framework.BaseFragmentActivity;
import com.raldenix.android.cheapCalls.support.NotificationHelper;
import com.raldenix.android.commons.fragments.OnAsyncTaskLoaderResultReceived;
import com.raldenix.android.commons.fragments.ProgressAsyncTaskLoaderDialog;

public class RecommendActivity extends BaseFragmentActivity implements
		OnAsyncTaskLoaderResultReceived {

	private TextView messageText;

	/**
	 * Picks the MIME type in shareText: 0 and 1 both give text/plain, and any other value leaves
	 * the intent without a type.
	 */
	int shareMode = 1;
	private Button emailButton;
	private TextView codeText;

	/**
	 * Starts as "0" and is replaced only by a successful result, so sharing before the load
	 * completes formats "0" into the message.
	 */
	private String referralCode = "0";

	public static void launch(Context context) {
		Intent intent = new Intent(context, RecommendActivity.class);

		context.startActivity(intent);
	}

	/**
	 * messageFormat is a String.format pattern whose first specifier receives referralCode: "Use
	 * %s" with code "AB12" gives "Use AB12". The title goes into EXTRA_SUBJECT, and the chooser is
	 * titled with uinfo_shared_code.
	 */
	private void shareText(String title, String messageFormat) {
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		switch (shareMode) {
		case 0:
			sendIntent.setType("text/plain");
			break;
		case 1:
			sendIntent.setType("text/plain");
			break;
		default:
			break;
		}

		sendIntent.putExtra(Intent.EXTRA_SUBJECT, title);
		sendIntent.putExtra(Intent.EXTRA_TEXT,
				String.format(messageFormat, referralCode));
		startActivity(Intent.createChooser(sendIntent,
				getString(R.string.uinfo_shared_code)));
	}

	/**
	 * Item 1 (Deutsch, in the order ShareCodeDialogListener also reads) uses the _de subject and
	 * message, items 2 to 4 the French, Spanish and Italian share texts. Every other item uses the
	 * _en ones.
	 */
	final void chooseShareLanguage() {
		final String languages[] = getResources().getStringArray(
				R.array.share_languages);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.uinfo_account_share_choose_lang_title));
		builder.setItems(languages, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

				if (id == 1) {
					shareText(
							getString(R.string.uinfo_referral_mail_subject_de),
							getString(R.string.uinfo_referral_mail_message_de));
				} else if (id == 2) {
					shareText(
							getString(R.string.uinfo_share_code_subject_fr),
							getString(R.string.uinfo_share_code_text_fr));
				} else if (id == 3) {
					shareText(
							getString(R.string.uinfo_share_code_subject_es),
							getString(R.string.uinfo_share_code_text_es));
				} else if (id == 4) {
					shareText(
							getString(R.string.uinfo_share_code_subject_it),
							getString(R.string.uinfo_share_code_text_it));
				} else {
					shareText(
							getString(R.string.uinfo_referral_mail_subject_en),
							getString(R.string.uinfo_referral_mail_message_en));
				}
			}
		});
		builder.create().show();
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommend);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle(getString(R.string.uinfo_referral_header));

		messageText = (TextView) findViewById(R.id.referral_msg);
		codeText = (TextView) findViewById(R.id.referral_code);

		emailButton = (Button) findViewById(R.id.recommend_button_email);
		emailButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				chooseShareLanguage();
			}
		});

		ProgressAsyncTaskLoaderDialog.show(this, 0,
				getString(R.string.recommend_title),
				getString(R.string.recommend_loading), new ListLoader(this),
				true);

	}

	protected void onResume() {
		super.onResume();
		// Clears the user-messages notification each time the screen comes to the front.
		NotificationHelper.cancelUserMessagesNotification(this);
	}

	@Override
	public void onResult(int requestId, ProgressDialog dialog, Object result) {
		showReferralInfo(requestId, dialog, (BackendResultRecommend) result);
	}

	/**
	 * On failure the text views and referralCode keep their earlier values.
	 */
	public void showReferralInfo(int requestId, ProgressDialog dialog,
			BackendResultRecommend refResult) {
		if (refResult.isSuccess()) {
			Recommend recommend = refResult.getRecommend();

			messageText.setText(recommend.getCodeText());
			codeText.setText(recommend.getRefId());
			referralCode = recommend.getRefId();
		}

	}

	/**
	 * Cancelling the loading dialog leaves the screen without referral data and referralCode at
	 * "0".
	 */
	@Override
	public void onDialogCancelled(int requestId, ProgressDialog dialog) {

	}


}
