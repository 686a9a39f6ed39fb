/*
 * Sends an entered e-mail address to the backend through NumberLoader behind a progress dialog and
 * reports the outcome in a dialog. The input and button listeners call sendVerificationEmail.
 * onResult first lets BaseVerificationActivity handle the result, then shows info dialog 3 on
 * success or error dialog 2 on failure. Closing info dialog 3 either way leads to openNextScreen,
 * which opens the main screen with 4 and finishes.
 */
package com.raldenix.android.cheapCalls;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;

import com.raldenix.android.cheapCalls.adapter.NumberLoader;
import com.raldenix.android.cheapCalls.backend.BackendResult;
import com.raldenix.android.cheapCalls.backend.BackendResultVerificationStatus;
import com.raldenix.android.cheapCalls.framework.BaseVerificationActivity;
import com.raldenix.android.cheapCalls.support.Session;
import com.raldenix.android.commons.fragments.ProgressAsyncTaskLoaderDialog;

/**
 * Users can enter their e-mail address here to have it verified
 */
public class EmailVerification 
	extends BaseVerificationActivity 
{
	
	/**
	 * Set in initViews; sendVerificationEmail reads it and flags errors on it.
	 */
	EditText emailInput;

	/**
	 * start from a context using this intent
	 * 
	 * @param context
	 */
	public static void startEmailVerification(Context context) {
		
		Intent intent = new Intent(context, EmailVerification.class);
		context.startActivity(intent);
	}
	
	/**
	 * sends the entered value to the backend, which mails the verification
	 */
	void sendVerificationEmail() {
		
		// An empty value sets an error on the field and sends nothing.
		String email = emailInput.getText().toString();
		
		// Only empty text is refused here, so any non-empty value, even one without an at sign, is
		// sent.
		if (TextUtils.isEmpty(email)) {
			
			emailInput.setError(getString(R.string.email_verification_invalid_email));
		} else {
			
			// Id 0 selects case 0 in onResult.
			ProgressAsyncTaskLoaderDialog.show(this, 0, 
					getString(R.string.email_verification_dialog_progress_title),
					getString(R.string.email_verification_dialog_progress_message),
					new NumberLoader(this, email), 
					true);
		}
	}
	
	@Override
	public void onResult(int which, ProgressDialog progressDialog, Object result) {
		
		// The base class handles the result first.
		super.onResult(which, progressDialog, result);
		
		switch (which) {
			
			case 0:
				
				// Success shows the server's message in info dialog 3, failure in error dialog 2.
				BackendResult backendResult = (BackendResult)result;
				if (backendResult.isSuccess()) {
					
					showInfoDialog(3, backendResult.getMessage());
				} else {
					
					showErrorDialog(2, backendResult.getMessage());
				}
			break;
		}
	}
	
	/**
	 * opens the main screen unless the e-mail is being changed
	 */
	@Override
	protected void onVerificationResult(BackendResultVerificationStatus verificationResult) {
		
		// With changeEmail true, or while verification is still required, the status result leaves
		// this screen open.
		if (!this.verificationRequired && !getIntent().getBooleanExtra("changeEmail", false)) {
			
			Session.openMainScreen(this);
		}
	}
	
	@Override
	protected void onVerificationError(int which) {
		
		switch (which) {
			
			// This method and onDialogNegative both react only to dialog 3, the success dialog
			// from onResult, so either way out of it leads to the next screen; dialog 2 has no
			// action in either.
			case 3:
				
				openNextScreen();
			break;
		}
	}
	
	@Override
	protected void onDialogNegative(int which) {
		
		switch (which) {
			
			case 3:
				
				openNextScreen();
			break;
		}
	}
	
	/**
	 * opens the next activity and closes this one
	 */
	@Override
	protected void openNextScreen() {
		
		// 4 is passed to the main screen; finish keeps this screen out of the back stack.
		Session.startCheapCallsActivity(this, 4);
		finish();
	}
	
	/**
	 * sets up the e-mail input and its button
	 */
	@Override
	protected void initViews() {
		
		// The base class setup runs before the views are looked up.
		super.initViews();
		
		this.emailInput = (EditText) this.findViewById(R.id.email_verification_input);
		this.emailInput.setOnEditorActionListener(new EmailEditorActionListener(this));
		
		Button sendButton = (Button) this.findViewById(R.id.email_verification_submit);
		sendButton.setOnClickListener(new EmailClickListener(this));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.email_verification);
		// This must follow setContentView, because it looks up views in this layout.
		this.initViews();
	}
}
