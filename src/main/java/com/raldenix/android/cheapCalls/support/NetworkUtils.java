package com.raldenix.android.cheapCalls.support;

import android.content.Context;
import android.telephony.TelephonyManager;

public class NetworkUtils {

	/**
	 * Reports only the TelephonyManager roaming flag, without looking at country codes.
	 */
	public static boolean isRoaming(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.isNetworkRoaming();
	}

	/**
	 * Determines if two String values are not empty
	 *
	 * @param countryCode1
	 * @param countryCode2
	 * @return True if both values are not empty
	 */
	private static boolean bothCodesPresent(String countryCode1, String countryCode2) {
		// Null and the empty string both count as absent.
		return (countryCode1 != null && !countryCode1.equals("") && countryCode2 != null && !countryCode2.equals(""));
	}

	/**
	 * Determines whether the currently active SIM card is roaming
	 *
	 * @param context
	 * @return A NetworkStatus enum value
	 */
	public static NetworkStatus getNetworkStatus(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String networkCountryCode = tm.getNetworkCountryIso();
		String simCountryCode = tm.getSimCountryIso();

		boolean bothCodesPresent = NetworkUtils.bothCodesPresent(networkCountryCode, simCountryCode);
		boolean isRoaming = NetworkUtils.isRoaming(context);

		// Order matters: a missing network or SIM country code yields NO_NETWORK even while
		// roaming; only with both present does the roaming flag choose FOREIGN_NETWORK over
		// NETWORK_OK.
		return (! bothCodesPresent) ? NetworkStatus.NO_NETWORK : isRoaming ? NetworkStatus.FOREIGN_NETWORK : NetworkStatus.NETWORK_OK;
	}

	// returns the SIM's country code; the TelephonyInfo values queried below are not used
	public static String getSimCountryIso(Context context) {

		String simCountryIso = "";
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		simCountryIso = telephonyManager.getSimCountryIso();

		String className = telephonyManager.getClass().getName();
		try {
			Class telephonyClass = Class.forName(className);
			telephonyClass.getMethods();
		} catch(ClassNotFoundException ex) {
			ex.printStackTrace();
		}

		TelephonyInfo telephonyInfo = TelephonyInfo.getInstance(context);
		telephonyInfo.getDeviceId();
		telephonyInfo.getDeviceId2();
		telephonyInfo.isSIM1Ready();
		telephonyInfo.isSIM2Ready();
		telephonyInfo.getSimCountry();
		telephonyInfo.getSimCountry2();
		telephonyInfo.getNetworkCountry1();
		telephonyInfo.getNetworkCountry2();
		telephonyInfo.isRoaming1();
		telephonyInfo.isRoaming2();
		telephonyInfo.isDualSIM();

		return simCountryIso;
	}
}
