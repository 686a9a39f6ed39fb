/*
 * Runs a verification-status check each time the screen resumes, unless the intent asks to change
 * the email or the number, and routes the outcome through dialogs to subclass hooks. onResume()
 * shows a progress dialog driving a RatesLoader under request code 1000. onResult() then stores
 * which of email and phone still need verifying and calls onVerificationResult(), or shows an
 * error dialog under code 1001. Dialog callbacks dispatch on request code: 1001 opens the main
 * screen, and both 1002 (the skip confirmation) and cancelling the progress dialog go on to
 * openNextScreen(). Other codes go to onVerificationError() or onDialogNegative().
 */
package com.raldenix.android.cheapCalls.framework;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.Button;

import com.raldenix.android.cheapCalls.R;
import com.raldenix.android.cheapCalls.adapter.RatesLoader;
import com.raldenix.android.cheapCalls.backend.BackendResultVerificationStatus;
import com.raldenix.android.cheapCalls.support.Session;
import com.raldenix.android.commons.fragments.OnAsyncTaskLoaderResultReceived;
import com.raldenix.android.commons.fragments.ProgressAsyncTaskLoaderDialog;
import com.raldenix.android.commons.fragments.SimpleDialogResultListener;
import com.raldenix.android.commons.fragments.SimplePositiveNegativeDialog;

public abstract class BaseVerificationActivity extends OneTimeFragmentActivity implements
				OnAsyncTaskLoaderResultReceived, SimpleDialogResultListener {
	
	protected Button skipButton;
	
	/**
	 * Both flags are set only by a successful status result in onResult(): true when the email, or
	 * the number, is not verified; until then they stay false.
	 */
	protected boolean verificationRequired = false;
	protected boolean phoneVerificationRequired = false;
	
	private void showDialog(int requestCode, int dialogLogoResId, String title,
					String message) {
		// The same request code comes back in onPositive() or onCancelled(), which dispatch on it.
		SimplePositiveNegativeDialog.show(requestCode, this, dialogLogoResId,
						title, message, getString(R.string.dialog_ok), null,
						false);
	}

	private void showProgressDialog() {
		// 1000: request code of the verification check
		ProgressAsyncTaskLoaderDialog.show(this,
						1000,
						getString(R.string.verification_check_dialog_progress_title),
						getString(R.string.verification_check_dialog_progress_message),
						new RatesLoader(this), true);
	}

    @Override
	public void onPositive(int requestCode, Dialog dialog) {
		switch (requestCode) {
		case 1001:
			// Verification check failed.
			Session.openMainScreen(this);
			break;
		case 1002:
			// Skip confirmed.
			skipVerification();
			break;
		default:
			onVerificationError(requestCode);
			
		}
	}

	@Override
	public void onDialogCancelled(int requestCode, ProgressDialog progressDialog) {
		switch (requestCode) {
		case 1000:
			// The user cancelled the task.
			skipVerification();
		}
		
	}

	@Override
	public void onResult(int requestCode, ProgressDialog progressDialog, Object data) {
		switch (requestCode) {
		case 1000:
			// Code 1000 is only used by showProgressDialog(), so data here comes from its
			// RatesLoader; a result of another type would throw ClassCastException.
			BackendResultVerificationStatus result = (BackendResultVerificationStatus)data;
			if (result.isSuccess()) {
				verificationRequired = !result.isEmailVerified();
				phoneVerificationRequired = result.isNumberVerified() ? false : true;
				onVerificationResult(result);
			} else {
				// Code 1001 makes both onPositive() and onCancelled() open the main screen, so a
				// failed check leaves this flow whichever way the dialog is closed.
				showErrorDialog(1001,
							result.getMessage());
			}
		}
		
	}

	protected void showErrorDialog(int requestCode, String message) {
		showDialog(requestCode, android.R.drawable.ic_dialog_alert,
						getString(R.string.dialog_error_title), message);
	}

	protected abstract void onVerificationResult(BackendResultVerificationStatus result);
	
	protected abstract void onVerificationError(int requestCode);

	@Override
	public void onNeutral(int requestCode, Dialog dialog) {
	}

	protected void showInfoDialog(int requestCode, String message) {
		showDialog(requestCode, android.R.drawable.ic_dialog_info,
						getString(R.string.dialog_info_title), message);
	}

	protected abstract void onDialogNegative(int requestCode);

	@Override
	public void onNegative(int requestCode, Dialog dialog) {
	}

	@Override
	public void onCancelled(int requestCode, Dialog dialog) {
		switch (requestCode) {
		case 1001:
			// Verification check failed.
			Session.openMainScreen(this);
			break;
		case 1002:
			// Skip confirmed.
			skipVerification();
			break;
		default:
			onDialogNegative(requestCode);
		}
	}
	
	/**
	 * Continues without waiting for the verification.
	 */
	protected void skipVerification() {
		openNextScreen();
	}
	
	/**
	 * Continues to the next screen; each subclass says where.
	 */
	protected abstract void openNextScreen();
	
	protected void initSkipButton() {
		skipButton = (Button)findViewById(R.id.verification_skip);
		skipButton.setOnClickListener(new VerificationSkipClickListener(this));
	}
	
	/**
	 * View set-up shared by the subclasses, which call it after setContentView.
	 */
	protected void initViews() {
		initSkipButton();
	}
	
	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so returning to this screen starts a fresh check; either intent
		// flag suppresses it.
		if (!getIntent().getBooleanExtra("changeEmail", false) && !getIntent().getBooleanExtra("changeNumber", false)) {
			showProgressDialog();
		}
	}
	
}
