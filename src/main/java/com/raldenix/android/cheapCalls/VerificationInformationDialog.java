/*
 * Shows a yes/no dialog naming which of the phone number and email are still unverified, based on
 * two intent flags. A yes answer starts number verification if the number is unverified, otherwise
 * email verification if the email is unverified, and closes the activity. A no or cancel closes
 * the activity. Without both flags in the intent, it closes at once.
 */
package com.raldenix.android.cheapCalls;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.raldenix.android.cheapCalls.framework.BaseFragmentActivity;
import com.raldenix.android.commons.fragments.SimpleDialogResultListener;
import com.raldenix.android.commons.fragments.SimplePositiveNegativeDialog;

/**
 * shows possible email or phone number verification information dialog
 */
public class VerificationInformationDialog
	extends BaseFragmentActivity
		implements SimpleDialogResultListener 
{
	
	private boolean numberVerified = false;
	
	private boolean emailVerified = false;
	
	/**
	 * start from a context using this intent
	 * 
	 * @param context
	 */
	public static final void start(Context context, boolean emailVerified, boolean numberVerified) {
		
		Intent intent = createIntent(context, emailVerified, numberVerified);
		context.startActivity(intent);
	}
	
	public static final Intent createIntent(Context context, 
			boolean emailVerified, boolean numberVerified) {

		Intent intent = new Intent(context, VerificationInformationDialog.class);
		intent.putExtra("email_verified", emailVerified);
		intent.putExtra("number_verified", numberVerified);
		
		// The current time in the data URI makes intents built at different moments differ,
		// because intent equality compares the data.
		Uri data = Uri.parse("cheapcalls://verification-status/" + System.currentTimeMillis());
		intent.setData(data);
		
		return intent;
	}
	
	/**
	 * assemble dialog message according to information which wasn't verified
	 */
	private String buildMessage() {

		String emailMsg = getString(R.string.verification_info_dialog_msg_email);
		String numberMsg = getString(R.string.verification_info_dialog_msg_number);		
		String question = getString(R.string.verification_info_dialog_msg_question);
		
		StringBuilder message = new StringBuilder();
		
		if (!this.numberVerified) {
			
			message.append(numberMsg);
			message.append("\n");
		}
		
		if (!this.emailVerified) {

			if (!this.numberVerified) {
				
				message.append("\n");
			}
			
			message.append(emailMsg);
			message.append("\n");
		}

		message.append("\n");
		message.append(question);
		
		return message.toString();
	}
	
	@Override
	public void onPositive(int which, Dialog dialog) {

		// The number comes first. When both are verified, a positive answer neither navigates nor
		// finishes.
		if (!this.numberVerified) {
			
			NumberVerification.launch(this);
			finish();
		} else {

			if (!this.emailVerified) {
			
				EmailVerification.startEmailVerification(this);
				finish();
			}
		}
	}

	@Override
	public void onNegative(int which, Dialog dialog) {

		finish();
	}

	@Override
	public void onNeutral(int which, Dialog dialog) {
		
		// does nothing
	}
	
	@Override
	public void onCancelled(int which, Dialog dialog) {

		finish();
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        
		super.onCreate(savedInstanceState);
        
        // Both extras must be present, so the false defaults of the fields are never used to build
        // the dialog.
        if (getIntent() != null && getIntent().hasExtra("email_verified") && getIntent().hasExtra("number_verified")) {
        	
        	Bundle data = getIntent().getExtras();
        	
        	this.numberVerified = data.getBoolean("number_verified");
        	this.emailVerified = data.getBoolean("email_verified"); 
        	
        	SimplePositiveNegativeDialog.show(0, this, android.R.drawable.ic_dialog_alert, 
        			getString(R.string.verification_info_dialog_title), 
        			buildMessage(),
        			getString(R.string.verification_info_dialog_btn_yes), 
        			getString(R.string.verification_info_dialog_btn_no), true);
        } else {

        	finish();
        }
    }
}
