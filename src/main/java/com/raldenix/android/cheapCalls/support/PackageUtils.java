package com.raldenix.android.cheapCalls.support;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * Package information utilities.
 */
public class PackageUtils {

    /**
     * Returns package versionCode.
     *
     * @param context used to access PackageManager.
     * @return versionCode from package definition.
     */
    public static int getVersionCode(Context context) {
        // -1 is returned when the package lookup fails, so callers must treat it as unknown rather
        // than as a real version.
        int versionCode = -1;
        PackageManager m = context.getPackageManager();

        try {
            PackageInfo p = m.getPackageInfo(context.getPackageName(), 0);
            versionCode = p.versionCode;

        } catch (PackageManager.NameNotFoundException e) {
            // The failure is only logged and printed, never rethrown.
            Log.e("CHEAP_CALLS", "Getting application info for cheap calls failed." + e.getMessage());
            e.printStackTrace();
        }

        return versionCode;
    }

    /**
     * Enables or disables requested component.
     * @param pkgManager PackageManager used to enable or disable component.
     * @param packageName Name of a package owner of the requested component.
     * @param component Name of a component.
     * @param enable Enable if value is true disable otherwise.
     */
    public static void setComponentEnabled(PackageManager pkgManager,
                                           String packageName,
                                           String component,
                                           boolean enable) {
        // The same ComponentName is used for both states; only the requested state differs.
        ComponentName cn = new ComponentName(packageName, component);
        if (enable) {
            // DONT_KILL_APP keeps the app's process running when the component's enabled state
            // changes.
            pkgManager.setComponentEnabledSetting(cn,
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP);
        } else {
            pkgManager.setComponentEnabledSetting(cn,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);
        }
    }
}
