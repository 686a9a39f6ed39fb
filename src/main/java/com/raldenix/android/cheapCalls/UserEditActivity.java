/*
 * Shows the stored user's phone number and email, each with a button that opens its verification
 * screen in change mode. A newsletter button toggles the subscription on a background thread.
 * onCreate reads the user from preferences once, wires the buttons, and sets the newsletter label
 * and bonus text from the stored subscription flag; updateNewsletterState repeats that step for
 * any later state.
 */
package com.raldenix.android.cheapCalls;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.widget.Button;
import android.widget.TextView;

import com.raldenix.android.cheapCalls.backend.BackendResult;
import com.raldenix.android.cheapCalls.backend.User;
import com.raldenix.android.cheapCalls.framework.BaseActivity;
import com.raldenix.android.cheapCalls.support.AppPrefs;

public class UserEditActivity 
	extends BaseActivity
{

	User user;
	
	Button newsletterButton;
	
	BackendResult userSettings;
	
	Handler handler = new NewsletterHandler(this);
	
	/**
	 * start from a context using this intent
	 * 
	 * @param context
	 */
	public static void start(Context context) {
		
		Intent intent = new Intent(context, UserEditActivity.class);
		context.startActivity(intent);
	}
	
	private TextView newsletterBonusText;
	
	/**
	 * The button label offers the opposite of the current state. The bonus text shows only to
	 * non-subscribers who have a bonus and is cleared otherwise; for example, a null bonus with
	 * isSubscribed false gives an empty text.
	 */
	final void updateNewsletterState(boolean isSubscribed) {
		
		newsletterButton.setText(isSubscribed ? 
				R.string.user_edit_newsletter_button_unregister :
					R.string.user_edit_newsletter_button_register);
		
		String bonusText = user.getNewsLetterBonus();
		
		// show or remove bonus text if subscribed
		newsletterBonusText.setText(isSubscribed || bonusText == null ? 
				"" : bonusText);
	}
	
	/**
	 * disables the newsletter button and runs the newsletter update in background
	 */
    final void subscribeNewsletter() {

    	// Disabled before the thread starts so that another tap cannot start a second subscription
    	// request.
    	newsletterButton.setEnabled(false);
    	
    	Thread thread = new Thread(new NewsletterSubscribeRunnable(UserEditActivity.this));
    	thread.start();    	
	}
    
    /**
     * opens the email change screen
     */
    final void openEmailChange() {
    	
    	Intent editIntent = new Intent(this, EmailVerification.class);
    	// The extra opens email verification in change mode rather than first-time verification.
    	editIntent.putExtra("changeEmail", true);
    	startActivity(editIntent);
    }

	final void openNumberChange() {
		
		Intent editIntent = new Intent(this, NumberVerification.class);
		editIntent.putExtra("changeNumber", true);
		startActivity(editIntent);	
	}    
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    
    	super.onCreate(savedInstanceState);
		this.setContentView(R.layout.user_edit);

		ActionBar ab = this.getSupportActionBar();
		ab.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);		
		ab.setDisplayHomeAsUpEnabled(true);		
        
		this.user = AppPrefs.getUser(this);
		
		TextView phoneView = (TextView) this.findViewById(R.id.phone_number);
		TextView emailView = (TextView) this.findViewById(R.id.email_value);

		// A plus sign is prepended to the stored number. This line assumes a user is stored in
		// preferences; a null user fails here.
		phoneView.setText("+" + user.getVerifiedNumber());
		emailView.setText(user.getEmail());

		Button verifyPhoneButton = (Button) this.findViewById(R.id.phone_change_button);
		Button verifyEmailButton = (Button) this.findViewById(R.id.email_change_button);

		verifyPhoneButton.setOnClickListener(new ContinueClickListener(this));
		verifyEmailButton.setOnClickListener(new CancelClickListener(this));
		
		newsletterButton = (Button) this.findViewById(R.id.email_newsletter_button);
		newsletterBonusText = (TextView) this.findViewById(R.id.newsletter_bonus_text);
		
		newsletterButton.setOnClickListener(new SubmitClickListener(this));
		
		// The newsletter can be toggled only when both email and number are verified; otherwise
		// the button stays disabled.
		if (!user.isEmailVerified() || !user.isNumberVerified()) {
			
			newsletterButton.setEnabled(false);
		}
		
		updateNewsletterState(this.user.isNewsletter());
    }    
}
