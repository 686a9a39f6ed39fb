/*
 * Lets a new user enter a referral code or skip that step, then moves them on. The code goes to
 * SessionLoader, together with the current session, under a progress dialog with request id 0, and
 * handleResult acts on the reply. Both skipping and a successful code lead to the main screen when
 * the number counts as verified, and otherwise to NumberVerification.
 */
package com.raldenix.android.cheapCalls;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.raldenix.android.cheapCalls.adapter.SessionLoader;
import com.raldenix.android.cheapCalls.backend.BackendResultReferral;
import com.raldenix.android.cheapCalls.framework.OneTimeFragmentActivity;
import com.raldenix.android.cheapCalls.support.AnalyticsTracker;
import com.raldenix.android.cheapCalls.support.AppPrefs;
import com.raldenix.android.cheapCalls.support.Session;
import com.raldenix.android.commons.fragments.OnAsyncTaskLoaderResultReceived;
import com.raldenix.android.commons.fragments.ProgressAsyncTaskLoaderDialog;

public class Referral extends OneTimeFragmentActivity implements OnAsyncTaskLoaderResultReceived
{

	EditText codeInput;
	private Button submitButton;
	private Button skipButton;
	/**
	 * Defaults to true, and onCreate keeps true whenever the isNumberVerified extra is missing.
	 */
	boolean numberVerified = true;

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.referral);
		numberVerified = getIntent().getBooleanExtra("isNumberVerified", true);

		initViews();
	}

	private void initViews()
	{

		codeInput = ((EditText) findViewById(R.id.referral_code));
		codeInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent)
			{
				submitCode();
				return true;
			}
		});

		submitButton = (Button) findViewById(R.id.referral_submit);
		submitButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view)
			{
				submitCode();
			}
		});

		skipButton = (Button) findViewById(R.id.referral_skip);
		skipButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view)
			{
				// && binds tighter than ||, so this is numberVerified || (a stored user exists &&
				// it is fully verified); an extra of false with a fully verified stored user still
				// opens the main screen.
				final boolean isFullVerifiedUser = numberVerified || AppPrefs.getUser(Referral.this) != null
					&& AppPrefs.getUser(Referral.this).isFullyVerified();
				
				if (isFullVerifiedUser) {
					Session.openMainScreen(Referral.this);
				}
				else {
					startActivity(new Intent(Referral.this, NumberVerification.class));
				}
			}
		});
	}

	final void submitCode()
	{

		String verificationCode = codeInput.getText().toString();
		// An empty code only sets an error on the field and sends nothing.
		if (TextUtils.isEmpty(verificationCode)) codeInput.setError(getString(R.string.referral_code_empty));
		else
		ProgressAsyncTaskLoaderDialog.show(this, 0,
			getString(R.string.referral_dialog_progress_title),
			getString(R.string.referral_dialog_progress_msg), new SessionLoader(this, getSession(),
				verificationCode), true);
	}

	@Override
	public void onResult(int requestId, ProgressDialog dialog, Object result)
	{
		handleResult(requestId, dialog, (BackendResultReferral) result);
	}

	@Override
	public void onDialogCancelled(int requestId, ProgressDialog dialog)
	{

	}

	/**
	 * Only request id 0 is handled. A failed reply that is still authenticated shows the server
	 * message on the code field for another try; one that is not authenticated logs out and
	 * redirects.
	 */
	public void handleResult(int requestId, ProgressDialog dialog, BackendResultReferral backendResult)
	{
		switch (requestId)
		{
		case 0:

			if (backendResult.isSuccess())
			{
				AnalyticsTracker.trackOtherAuthenticationEvent(this, "referal_code_entered", 0);
				
				// Same routing test as the skip button, evaluated once the reply has arrived.
				final boolean isFullVerifiedUser = numberVerified || AppPrefs.getUser(Referral.this) != null
					&& AppPrefs.getUser(Referral.this).isFullyVerified();
				
				if (isFullVerifiedUser) {
					Session.openMainScreen(this);
				}
				else {
					startActivity(new Intent(this, NumberVerification.class));
				}
				
			}
			else if (backendResult.isAuthenticated()) codeInput.setError(backendResult.getMessage());
			else
				Session.logoutWithRedirect(this);
			break;
		}
	}

}
