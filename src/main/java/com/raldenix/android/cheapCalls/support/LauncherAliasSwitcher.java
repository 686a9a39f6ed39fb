/*
 * Swaps which launcher entry point is enabled. It disables the component recorded in AppPrefs, or
 * the default one when none is stored, then enables either the default or the alternate component
 * according to key, and stores the new choice. DONT_KILL_APP keeps the running process alive
 * through both changes.
 */
package com.raldenix.android.cheapCalls.support;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.util.Random;

public class LauncherAliasSwitcher {
    public static void switchLauncherAlias(Context context, int key) {
        Random rand = new Random();

        PackageManager pm = context.getPackageManager();

        // Disable currently active activity-alias.
        String currentActivity = AppPrefs.getActivityActiveIcon(context);

        String key_orig = "com.raldenix.android.cheapCalls.CheapCalls";
        String key_announcement = "com.raldenix.android.cheapCalls.aPlus";

        // With nothing stored yet, the default component is taken to be the active one.
        if (TextUtils.isEmpty(currentActivity))
            currentActivity = key_orig;

        ComponentName supportActivity = new ComponentName("com.raldenix.android.cheapCalls", currentActivity);
        // The disable runs before the enable; when the stored and chosen components are the same,
        // the enable undoes the disable.
        pm.setComponentEnabledSetting(supportActivity, PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);

        // Enables the activity-alias specified by key.
        String activationKey;

        // Any key of 0 or below picks the default. Every positive key, for example 1 or 5, picks
        // the same alternate component.
        if ( key <= 0 )
            activationKey = key_orig; // original launcher icon (default)
        else
            activationKey = key_announcement; // alternative launcher icon

        ComponentName appSupportIconName = new ComponentName("com.raldenix.android.cheapCalls", activationKey);
        pm.setComponentEnabledSetting(appSupportIconName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);

        // Update the currently set activity-alias.
        AppPrefs.setActivityActiveIcon(context, activationKey);
    }
}
