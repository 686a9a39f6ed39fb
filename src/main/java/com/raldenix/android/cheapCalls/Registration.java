/*
 * Registers a new account from a username, a password and a repeated password. submitRegistration
 * checks the fields and sends the username and password through TopUpLoader under a progress
 * dialog with request id 0; onResult hands the reply to handleRegistrationResult. On success the
 * auth token and some preferences are stored and NumberVerification opens in registration mode; on
 * failure an error dialog with request id 1 shows the server message.
 */
package com.raldenix.android.cheapCalls;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.raldenix.android.cheapCalls.adapter.TopUpLoader;
import com.raldenix.android.cheapCalls.backend.BackendResultRegister;
import com.raldenix.android.cheapCalls.framework.OneTimeFragmentActivity;
import com.raldenix.android.cheapCalls.support.AnalyticsTracker;
import com.raldenix.android.cheapCalls.support.AppPrefs;
import com.raldenix.android.cheapCalls.support.Session;
import com.raldenix.android.commons.fragments.OnAsyncTaskLoaderResultReceived;
import com.raldenix.android.commons.fragments.ProgressAsyncTaskLoaderDialog;
import com.raldenix.android.commons.fragments.SimpleDialogResultListener;
import com.raldenix.android.commons.fragments.SimplePositiveNegativeDialog;

public class Registration extends OneTimeFragmentActivity implements OnAsyncTaskLoaderResultReceived, SimpleDialogResultListener
{

	private EditText usernameInput;
	private EditText passwordInput;
	EditText repeatPasswordInput;
	private Button submitButton;

	protected void onCreate(Bundle savedInstanceState)
	{
		// Set before super.onCreate, so the flag is already off while the base class's onCreate
		// runs.
		setLoginCheckEnabled(false);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registration);
		initViews();
	}

	private void initViews()
	{
		usernameInput = ((EditText) findViewById(R.id.register_field_user));
		passwordInput = ((EditText) findViewById(R.id.register_field_password));

		repeatPasswordInput = (EditText) findViewById(R.id.register_field_repeat_password);
		repeatPasswordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent)
			{
				submitRegistration();
				return true;
			}
		});

		submitButton = (Button) findViewById(R.id.register_submit);
		submitButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view)
			{
				submitRegistration();
			}
		});

	}

	final void submitRegistration()
	{

		String username = usernameInput.getText().toString();
		String password = passwordInput.getText().toString();
		String repeatedPassword = repeatPasswordInput.getText().toString();

		// All three checks run instead of stopping at the first failure, so every bad field shows
		// its error at once.
		boolean dataValid = true;

		if(TextUtils.isEmpty(username)) {
			this.usernameInput.setError(getString(R.string.register_field_user_empty));
			dataValid = false;
		}
		if(TextUtils.isEmpty(password))
		{
			this.passwordInput.setError(getString(R.string.register_field_password_empty));
			dataValid = false;
		}
		// A mismatch gets the same message as an empty repeat: password "abc" with repeat "abd"
		// fails here although neither is empty.
		if(TextUtils.isEmpty(repeatedPassword) || !repeatedPassword.equals(password))
		{
			this.repeatPasswordInput.setError(getString(R.string.register_field_repeat_password_empty));
			dataValid = false;
		}

		if (dataValid) ProgressAsyncTaskLoaderDialog.show(this, 0, 
				getString(R.string.register_dialog_progress_title),
				getString(R.string.register_dialog_progress_msg), 
				new TopUpLoader(this, username, password), true);
	}

	@Override
	public void onResult(int requestId, ProgressDialog dialog, Object result)
	{
		handleRegistrationResult(requestId, dialog, (BackendResultRegister) result);
	}

	/**
	 * The error dialog reports here with request id 1; these handlers do nothing, so the dialog
	 * just closes and the filled-in form stays for another try.
	 */
	@Override
	public void onPositive(int requestId, Dialog dialog)
	{

	}

	@Override
	public void onNegative(int requestId, Dialog dialog)
	{

	}

	@Override
	public void onNeutral(int requestId, Dialog dialog)
	{

	}

	@Override
	public void onCancelled(int requestId, Dialog dialog)
	{

	}

	@Override
	public void onDialogCancelled(int requestId, ProgressDialog dialog)
	{

	}

	public void handleRegistrationResult(int requestId, ProgressDialog dialog, BackendResultRegister registrationResult)
	{
		switch (requestId)
		{
		case 0:
			if (registrationResult.isSuccess())
			{
				String postRegMessage = registrationResult.getPostRegistrationMessage();
				// The post-registration message and its show flag are stored only when the message
				// is non-empty; otherwise earlier stored values are left as they were.
				if(!TextUtils.isEmpty(postRegMessage)) {
					AppPrefs.setShowPostRegMsg(this, true);
					AppPrefs.setPostRegMsg(this, postRegMessage);
				}
				AppPrefs.setLastLoggedInUser(this, registrationResult.getUsername());
				

				AnalyticsTracker.trackRegistrationEvent(this, "registration_success", 0);
				
				// The token is saved before NumberVerification opens; its isInRegistrationProcess
				// extra hides that screen's toggle and skip buttons and makes its code request
				// lead to Referral.
				Session.saveAuthToken(this, registrationResult.getAuth());
				Intent intent = new Intent(this, NumberVerification.class);
				intent.putExtra("isInRegistrationProcess", true);
				startActivity(intent);

				
			}
			else
			{
				AnalyticsTracker.trackRegistrationEvent(this, "registration_failed", 0);
				// Request id 1 identifies this dialog to the listener methods above; only a close
				// label is given, with null for the other button label.
				SimplePositiveNegativeDialog.show(1, this, android.R.drawable.ic_dialog_alert,
					getString(R.string.register_dialog_error_title),
					registrationResult.getMessage(),
					getString(R.string.register_dialog_error_close), null, false);
			}
			break;
		}

	}
}
