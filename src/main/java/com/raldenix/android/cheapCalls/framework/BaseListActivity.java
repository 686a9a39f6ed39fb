package com.raldenix.android.cheapCalls.framework;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import com.raldenix.android.cheapCalls.support.AnalyticsTracker;
import com.raldenix.android.cheapCalls.support.ReceiverRegistry;
import com.raldenix.android.cheapCalls.support.Session;

/**
 * An {@link ActionBarListActivity} that checks for a stored session and
 * finishes itself when the home button is pressed.
 */
public abstract class BaseListActivity extends ActionBarListActivity {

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
    private BroadcastReceiver logoutReceiver = new BaseListActivityLogoutReceiver(this);

    /**
     * Registers only below Honeycomb, and only with the login check enabled.
     * unregisterLogoutReceiver tests the same conditions to keep the pair balanced.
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
     * Reads loginCheckEnabled again. No setter exists in this class, so the value is always true
     * here and the conditions match.
     */
    private void unregisterLogoutReceiver() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            if (loginCheckEnabled) {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(logoutReceiver);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
        
        // With no token, the start screen opens and this activity finishes. The action bar setup
        // and the registration below still run.
        if (loginCheckEnabled && Session.isTokenEmpty(this)) {
            // No session token: leave this screen.
            Session.openStart(this, false);
            finish();
            
        } else if (loginCheckEnabled) { 
            // Kept as the session token read at creation. onResume refreshes it.
            session = Session.getToken(this);
            loginChecked = true;
        } 

        ActionBar bar = getSupportActionBar();

        if (bar != null) {
        	bar.setDisplayHomeAsUpEnabled(true);
            bar.setHomeButtonEnabled(true);
            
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

        // Unregisters after super.onDestroy, under the same conditions as in onCreate.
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

        // Home finishes this activity, so the screen below it in the back stack shows again.
        case android.R.id.home:

            finish();

            retval = true;
            break;
            
        default:
            // Other items go to the superclass, so subclass menu handling stays reachable.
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

        // Pairs with the registration at the end of onResume. Each resume registers once and each
        // pause unregisters once.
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
