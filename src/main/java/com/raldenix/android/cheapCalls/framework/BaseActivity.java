package com.raldenix.android.cheapCalls.framework;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

import com.raldenix.android.cheapCalls.support.AnalyticsTracker;
import com.raldenix.android.cheapCalls.support.ReceiverRegistry;
import com.raldenix.android.cheapCalls.support.Session;

/**
 * An {@link ActionBarActivity} that checks for a stored session and
 * finishes itself when the home button is pressed.
 */
public abstract class BaseActivity extends ActionBarActivity {

    /**
     * Whether this activity checks for a stored session token.
     */
    private boolean loginCheckEnabled = true;

    /**
     * Set once the session has been checked.
     */
    private boolean loginChecked = false;
    
    /**
     * The stored session token.
     */
    private String session = "";
    
    /**
     * Registered in onResume and unregistered in onPause.
     */
    private BroadcastReceiver sessionReceiver = ReceiverRegistry
            .createReceiver();

    /**
     * The {@link BroadcastReceiver} for handling logout events.
     */
    private BroadcastReceiver logoutReceiver = new com.raldenix.android.cheapCalls.framework.BaseActivityLogoutReceiver(
            this);

    /**
     * Registers only below Honeycomb, and only with the login check enabled.
     * unregisterLogoutReceiver tests the same two conditions so that each registration is undone.
     */
    private void registerLogoutReceiver() {
        
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            // If the version we're running is less than Honeycomb then we
            // register the logoutReceiver.

            if (loginCheckEnabled) {
                // Logout logic.
                IntentFilter logoutFilter = new IntentFilter("com.raldenix.android.cheapCalls.action.LOGOUT");
                LocalBroadcastManager.getInstance(this).registerReceiver(logoutReceiver,
                        logoutFilter);
            }
        }
    }

    /**
     * Reads loginCheckEnabled again, so the flag must not change between onCreate and onDestroy.
     * Otherwise registration and unregistration stop matching.
     */
    private void unregisterLogoutReceiver() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            if (loginCheckEnabled) {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(logoutReceiver);
            }
        }
    }

    /**
     * onCreate reads the flag right after super.onCreate. A subclass that wants to skip the first
     * check must call this before super.onCreate.
     */
    public void setLoginCheckEnabled(boolean value) {
        loginCheckEnabled = value;
    }

    public String getSession() {
        return session;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
        
        // With no token, the start screen opens and this activity finishes. The steps below still
        // run, so the action bar setup and the receiver registration happen on this path too.
        if (loginCheckEnabled && Session.isTokenEmpty(this)) {
            // No session token: leave this screen.
            Session.openStart(this, false);
            finish();
            
        } else if (loginCheckEnabled) { 
            // Kept for subclasses through getSession(). When the check is disabled, the field
            // keeps its initial value.
            session = Session.getToken(this);
            loginChecked = true;
        } 

        ActionBar bar = getSupportActionBar();

        if (bar != null) {
            bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
            bar.setHomeButtonEnabled(true);
            bar.setDisplayHomeAsUpEnabled(true);
            
        }

        registerLogoutReceiver();
    }

    /**
     * Unregisters the logout {@link BroadcastReceiver} once this
     * {@link Activity} has been destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregisters after super.onDestroy, under the same conditions used for registration in
        // onCreate.
        unregisterLogoutReceiver();
    }

    /**
     * Finishes this activity when the home item of the Action Bar is
     * selected.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	
        boolean retval = false;		

        switch (item.getItemId()) {

        // Home finishes this activity rather than starting a new one, so the screen below it in
        // the back stack shows again.
        case android.R.id.home:

            finish();

            retval = true;
            break;
            
        default:
            retval = super.onOptionsItemSelected(item);
            
        break;
        }

        return retval;
    }

    /**
     * Unregisters the session receiver.
     */
    @Override
    protected void onPause() {
        super.onPause();

        // Pairs with the registration at the end of onResume. Pause and resume alternate, so each
        // registration is undone once.
        unregisterReceiver(sessionReceiver);
    }

    /**
     * Checks the session again and registers the session receiver.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Checked again on every resume, so a token cleared while another screen was in front
        // sends the user to the start screen.
        if (loginCheckEnabled && Session.isTokenEmpty(this)) {
            // No session token: leave this screen.
            Session.openStart(this, false);
            finish();
            
        } else if (loginCheckEnabled) {
            session = Session.getToken(this);
            loginChecked = true;
        } 

        // Registers even right after finish(), so onPause still has a registered receiver to
        // remove.
        ReceiverRegistry.registerNewsReceiver(this, sessionReceiver);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // A start is reported only with a token present or the check off. onStop reports every
        // stop.
        if (!loginCheckEnabled || !Session.isTokenEmpty(this)) {
            AnalyticsTracker.trackActivityStart(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        AnalyticsTracker.trackActivityStop(this);
    }

}
