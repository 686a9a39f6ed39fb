package com.raldenix.android.cheapCalls;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.widget.Button;
import android.widget.Toast;

import com.raldenix.android.cheapCalls.background.InitService;
import com.raldenix.android.cheapCalls.framework.LoginRegistrationFlowActivity;
import com.raldenix.android.cheapCalls.support.AnalyticsTracker;
import com.raldenix.android.cheapCalls.support.AppPrefs;

/**
 * initial screen, shows buttons for registration or login
 */
public class Start extends LoginRegistrationFlowActivity {
	
	/**
	 * button to open login activity
	 */
	private Button loginButton;
	
	/**
	 * button to open registration activity
	 */
	private Button registerButton;
		
	/**
	 * checks if not authorized (ie logged in) message was send, shows toast info
	 * @param intent current intent
	 */
    private void showAuthTokenExpiredMessage(Intent intent) {
    	
    	// The extra defaults to false, so an intent without "auth_token_expired" shows no toast.
    	if (intent.getBooleanExtra("auth_token_expired", false)) {
    		
    		Toast.makeText(this, getString(R.string.start_auth_token_expired),
    				Toast.LENGTH_LONG).show();
    	}
	}

	/**
	 * sets up the login and registration buttons
	 */
	private void initViews() {
    	
    	loginButton = (Button)this.findViewById(R.id.start_login);
    	loginButton.setOnClickListener(new StartButtonListener(this));
    	
    	registerButton = (Button)this.findViewById(R.id.start_register);
    	registerButton.setOnClickListener(new StartSecondButtonListener(this));
	}

	/**
	 * opens the login screen
	 */
	final void openLogin() {
		
    	startActivity(new Intent(this, Login.class));
	}

	final void openRegistration() {
		
    	startActivity(new Intent(this, Registration.class));
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	
    	// This is set before super.onCreate so the flag is already in place while the base class's
    	// onCreate runs. This is the entry screen for users who are not logged in.
    	this.setLoginCheckEnabled(false);
        super.onCreate(savedInstanceState);
        getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        this.setContentView(R.layout.start);
        
        // This must come after setContentView, because the buttons are looked up in that layout.
        initViews();
        showAuthTokenExpiredMessage(getIntent());
        
        // This runs once per install. The flag is set right after the event, so later launches
        // skip it. The event name is firstStartupPrefix followed by the env_name resource.
        if (!AppPrefs.isAppStarted(this)) {
        	
        	String env = getString(R.string.env_name);
        	AnalyticsTracker.trackOtherAuthenticationEvent(this, AnalyticsTracker.firstStartupPrefix + env, 0);
        	AppPrefs.setAppStarted(this);
        }
        
        // The init service is enqueued on every onCreate, not only on the first start.
        InitService.enqueue(this);
    }

}
