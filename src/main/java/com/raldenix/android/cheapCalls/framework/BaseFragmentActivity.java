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
import com.raldenix.android.cheapCalls.support.Session;

/**
 * An {@link ActionBarActivity} that checks for a stored session and
 * finishes itself when the home button is pressed.
 */
public abstract class BaseFragmentActivity extends ActionBarActivity {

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
     * The {@link BroadcastReceiver} for handling logout events.
     */
    private BroadcastReceiver logoutReceiver = new BaseFragmentActivityLogoutReceiver(
            this);

    /**
     * Registers only below Honeycomb, and only with the login check enabled.
     * unregisterLogoutReceiver tests the same conditions.
     */
    private void registerLogoutReceiver() {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            // If the version we're running is less than Honeycomb then we
            // register the logoutReceiver.

            if (loginCheckEnabled) {
                // Logout logic.
                IntentFilter logoutFilter = new IntentFilter("com.raldenix.android.cheapCalls.action.LOGOUT");

                LocalBroadcastManager.getInstance(this).registerReceiver(logoutReceiver, logoutFilter);
            }
        }
    }

    /**
     * Reads loginCheckEnabled again, so the flag must stay unchanged between onCreate and
     * onDestroy for the pair to match.
     */
    private void unregisterLogoutReceiver() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            if (loginCheckEnabled) {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(logoutReceiver);
            }
        }
    }

    /**
     * onCreate reads the flag after super.onCreate. To skip the first check, call this before
     * super.onCreate.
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

        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(true);
            bar.setHomeButtonEnabled(true);
        }

        // Runs after the action bar setup. With no token, the start screen opens and this activity
        // finishes, yet registerLogoutReceiver below still runs.
        if (loginCheckEnabled && Session.isTokenEmpty(this)) {
            // No session token: leave this screen.
            Session.openStart(this, false);
            finish();
        } else if (loginCheckEnabled) {
            // Kept for subclasses through getSession(). It keeps its initial value when the check
            // is disabled.
            session = Session.getToken(this);
            loginChecked = true;
        }

        registerLogoutReceiver();
    }

    /**
     * Unregisters the {@link BroadcastReceiver}.
     */
    @Override
    protected void onDestroy() {

        super.onDestroy();

        // Unregisters under the same conditions as the registration in onCreate.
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
            retval = super.onOptionsItemSelected(item);

            break;
        }

        return retval;
    }

    /**
     * Adds nothing, because this class keeps no session receiver to unregister.
     */
    @Override
    protected void onPause() {

        super.onPause();

    }

    /**
     * Checks the session again.
     */
    @Override
    protected void onResume() {

        super.onResume();

        // Checked again on every resume, so a token cleared while away sends the user to the start
        // screen.
        if (loginCheckEnabled && Session.isTokenEmpty(this)) {
            // No session token: leave this screen.
            Session.openStart(this, false);
            finish();
        } else if (loginCheckEnabled) {
            session = Session.getToken(this);
            loginChecked = true;
        }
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
