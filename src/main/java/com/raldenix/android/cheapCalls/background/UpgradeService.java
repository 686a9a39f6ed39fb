/*
 * Runs one-time migrations when the installed version code is not yet marked as upgraded in
 * AppPrefs. runUpgrades applies, in ascending order, each step whose threshold is above the last
 * recorded upgrade version, then stores the current version so the steps don't repeat. For
 * example, a stored value of 2050 skips the receiver and call-type steps and runs only the
 * defaults and preference cleanup steps.
 */
package com.raldenix.android.cheapCalls.background;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.commonsware.cwac.wakeful.WakefulIntentService;
import com.raldenix.android.cheapCalls.support.AppPrefs;
import com.raldenix.android.cheapCalls.support.PackageUtils;

public class UpgradeService extends WakefulIntentService {

    public UpgradeService() {
        super("UpgradeService");
    }

    private void enableCallReceivers(){
        PackageManager packageManager = getPackageManager();
        // Both receiver components are enabled by class name within the app's own package.
        PackageUtils.setComponentEnabled(packageManager, "com.raldenix.android.cheapCalls", "com.raldenix.android.cheapCalls.background.CallReceiver", true);
        PackageUtils.setComponentEnabled(packageManager, "com.raldenix.android.cheapCalls", "com.raldenix.android.cheapCalls.background.ConnectivityChangeReceiver", true);
    }

    private void runUpgrades(int currentVersion, int upgradeDoneVersion){

        if(upgradeDoneVersion < 2020){
            enableCallReceivers();
        }

        if(upgradeDoneVersion < 2040){
            markOtherCalls();
        }

        if(upgradeDoneVersion < 2090){
            enableDefaults();
        }

        if( upgradeDoneVersion < 2098){
            clearUinfoPrefs();
        }

        // The current version is recorded even when no step ran, so the stored value always
        // catches up with the installed version.
        AppPrefs.setUpgradeDone(this, currentVersion);
    }

    private void markOtherCalls() {
        // Resetting the stored call origin keeps a leftover CHEAP_CALLS_CALL from triggering
        // CallReceiver's idle handling.
        CallReceiver.setCallType(this, CallType.OTHER_CALL);
    }

    private void enableDefaults() {
        AppPrefs.setEnableBackground(this, true);
        AppPrefs.setShowNotif(this, true);
        AppPrefs.setShowRate(this, true);
    }

    private void clearUinfoPrefs() {
        // Besides re-enabling the rate prompt, this step removes three old user-info keys.
        AppPrefs.setShowRate(this, true);

        AppPrefs.removeKey(this, "uinfo_email");
        AppPrefs.removeKey(this, "uinfo_amount");
        AppPrefs.removeKey(this, "uinfo_refid");
    }

    @Override
    protected void doWakefulWork(Intent intent) {
        try {
            int version = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            int upgradeDoneVersion = AppPrefs.getUpgradeDone(this);
            if(! AppPrefs.isUpgradeDone(this, version)){
                runUpgrades(version, upgradeDoneVersion);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // When the package lookup fails, no step runs and the recorded version stays as it
            // was, so the next run tries again.
            Log.e( "CHEAP_CALLS", "Application upgrade failed.");
        }
    }

}
