/*
 * Accepts one of two verification codes. A call code goes to a ReceiptLoader under progress id 0,
 * and a text code goes to a CreditLoader under id 1. Each input submits through its editor action
 * or its button via submitCode, which rejects empty input with a field error. Success shows info
 * dialog 3, failure shows error dialog 2 with the backend message, and another button restarts
 * verification.
 */
package com.raldenix.android.cheapCalls;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;

import com.raldenix.android.cheapCalls.backend.BackendResult;
import com.raldenix.android.cheapCalls.backend.BackendResultVerificationStatus;
import com.raldenix.android.cheapCalls.framework.BaseVerificationActivity;
import com.raldenix.android.cheapCalls.adapter.CreditLoader;
import com.raldenix.android.cheapCalls.adapter.ReceiptLoader;
import com.raldenix.android.cheapCalls.support.Session;
import com.raldenix.android.commons.fragments.ProgressAsyncTaskLoaderDialog;

/**
 * Users can enter verification code here
 */
public class VerificationCodeEntry 
	extends BaseVerificationActivity 
{
	
	EditText callCodeInput;
	
	EditText textCodeInput;

	/**
	 * start from a context using this intent
	 * 
	 * @param context
	 */
	public static void start(Context context) {
		
		Intent intent = new Intent(context, VerificationCodeEntry.class);
		context.startActivity(intent);
	}	
	
	/**
	 * checks the entered code and starts the matching verification
	 */
	void submitCode(EditText codeInput, boolean isPrimaryCode) {
		
		String code = codeInput.getText().toString();
		
		// TextUtils.isEmpty treats both null and zero-length text as empty; input made only of
		// spaces passes and is sent.
		if (TextUtils.isEmpty(code)) {
			
			codeInput.setError(getString(R.string.number_verification_code_entry_invalid_code));			
		} else {
			
			if (isPrimaryCode) {
			
				verifyCallCode(code);
			} else {
				
				verifyTextCode(code);
			}
		}
	}

	/**
	 * Verify call code
	 * @param code call code
	 */
	private void verifyCallCode(String code) {

		// Id 0 tells onResult that the result comes from the call code.
		ProgressAsyncTaskLoaderDialog.show(this, 0, 
				getString(R.string.number_verification_verify_dialog_progress_title),
				getString(R.string.number_verification_verify_dialog_progress_message),
				new ReceiptLoader(this, code), 
				true);
	}

	/**
	 * Verify text code
	 * @param code text code
	 */
	private void verifyTextCode(String code) {
		
		// Id 1 marks the text code path in onResult.
		ProgressAsyncTaskLoaderDialog.show(this, 1, 
				getString(R.string.number_verification_verify_dialog_progress_title),
				getString(R.string.number_verification_verify_dialog_progress_message),
				new CreditLoader(this, code), 
				true);
	}
	
	@Override
	public void onResult(int which, ProgressDialog progressDialog, Object result) {
		
		// The base class handles the result first, before the dialogs below are chosen.
		super.onResult(which, progressDialog, result);

		BackendResult backendResult = (BackendResult)result;
		
		// Both ids lead to the same dialogs; only the loader that produced the result differs.
		switch (which) {
			
			case 0:

				if (backendResult.isSuccess()) {

					// Dialog 3 leads to openNextScreen through onVerificationError or
					// onDialogNegative.
					showInfoDialog(3, getString(R.string.number_verification_success));
				} else {

					showErrorDialog(2, backendResult.getMessage());
				}
			break;
			
			case 1:

				if (backendResult.isSuccess()) {

					showInfoDialog(3, getString(R.string.number_verification_success));
				} else {

					showErrorDialog(2, backendResult.getMessage());
				}
			break;
		}
	}
	
	/**
	 * opens the main screen unless the number is being changed
	 */
	@Override
	protected void onVerificationResult(BackendResultVerificationStatus verificationResult) {
	
		// The main screen opens only when phone verification is no longer required and the screen
		// was not opened with changeNumber; otherwise nothing happens.
		if (!this.phoneVerificationRequired && !getIntent().getBooleanExtra("changeNumber", false)) {
			
			Session.openMainScreen(this);
		}
	}	
	
	@Override
	protected void onVerificationError(int which) {

		// Only dialog 3, the success info, moves on; error dialog 2 keeps the user on this screen.
		switch (which) {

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

		// Opens the next screen with argument 4, then finishes, so back navigation does not return
		// to code entry.
		Session.startCheapCallsActivity(this, 4);
		finish();		
	}

	/**
	 * sets up the code inputs and buttons
	 */
	@Override
	protected void initViews() {
		
		// Must run after setContentView, as onCreate does, so findViewById finds the inputs and
		// buttons.
		super.initViews();
		
		this.callCodeInput = (EditText) this.findViewById(R.id.number_verification_code_input_call);
		this.callCodeInput.setOnEditorActionListener(new PrimaryCodeEditorListener(this));
		
		this.textCodeInput = (EditText) this.findViewById(R.id.number_verification_code_input_text);
		this.textCodeInput.setOnEditorActionListener(new SecondaryCodeEditorListener(this));

		Button verifyButton = (Button) this.findViewById(R.id.number_verification_code_submit_call);
		verifyButton.setOnClickListener(new PrimaryCodeClickListener(this));
		
		Button verifyTextButton = (Button) this.findViewById(R.id.number_verification_code_submit_text);
		verifyTextButton.setOnClickListener(new SecondaryCodeClickListener(this));

		Button restartVerifyButton = (Button) this.findViewById(R.id.number_verification_code_restart_verification);
		restartVerifyButton.setOnClickListener(new NumberVerificationClickListener(this));
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
        
		this.setContentView(R.layout.number_verification_code_entry);
		this.initViews();
        
    }
}
