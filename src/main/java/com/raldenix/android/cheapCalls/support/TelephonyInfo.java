/*
 * Collects device IDs, SIM and network country codes, SIM readiness and roaming state for up to
 * two SIM slots into a lazily built singleton. getInstance first fills each property from the
 * standard TelephonyManager. It then calls, through reflection, vendor methods that take a slot
 * index, trying the "Gemini" variants first and the same-named methods second. The three
 * reflection helpers share one lookup pattern and report any failure as TelephonyException, which
 * getInstance catches to move to the fallback or keep earlier values. The snapshot is taken once
 * and never refreshed.
 */
package com.raldenix.android.cheapCalls.support;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;

public final class TelephonyInfo {

	/**
	 * Built on the first getInstance call and shared afterwards, so later calls ignore their
	 * context.
	 */
	private static TelephonyInfo telephonyInfo;

	private String imeiSIM1;
	private String imeiSIM2;

	private String simCountry1;
	private String simCountry2;

	private String networkCountry1;
	private String networkCountry2;
	
	private boolean simReady1;
	private boolean simReady2;

	private boolean roaming1;
	private boolean roaming2;	

	public boolean isSIM1Ready() {
		return simReady1;
	}

	public boolean isSIM2Ready() {
		return simReady2;
	}

	public boolean isRoaming1() {
		return roaming1;
	}

	public boolean isRoaming2() {
		return roaming2;
	}	
	
	public String getNetworkCountry1() {
		return networkCountry1;
	}

	public String getNetworkCountry2() {
		return networkCountry2;
	}
	
	public boolean isDualSIM() {
		// Dual SIM is inferred only from a non-null second device ID obtained by reflection.
		return imeiSIM2 != null;
	}

	private TelephonyInfo() {
	}

	public static TelephonyInfo getInstance(Context context) {

		if (telephonyInfo == null) {

			telephonyInfo = new TelephonyInfo();

			final TelephonyManager telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);

			// The standard single-SIM values are defaults that the reflective calls below replace
			// when they succeed.
			telephonyInfo.imeiSIM1 = telephonyManager.getDeviceId();
			telephonyInfo.imeiSIM2 = null;

			telephonyInfo.simCountry1 = telephonyManager.getSimCountryIso();

			// Dual-SIM vendor APIs are probed via reflection, "Gemini" variants first
			try {
				// Fields already set before a failing Gemini call stay set, and the fallback then
				// overwrites them starting from slot 0. For example, when getDeviceIdGemini(1)
				// fails, imeiSIM1 keeps the Gemini value only if getDeviceId(0) also fails.
				telephonyInfo.imeiSIM1 = getStringViaReflection(context,
						"getDeviceIdGemini", 0);
				telephonyInfo.imeiSIM2 = getStringViaReflection(context,
						"getDeviceIdGemini", 1);
				telephonyInfo.simCountry1 = getStringViaReflection(context,
						"getSimCountryIsoGemini", 0);
				telephonyInfo.simCountry2 = getStringViaReflection(context,
						"getSimCountryIsoGemini", 1);
			} catch (TelephonyException e) {
				try {
					telephonyInfo.imeiSIM1 = getStringViaReflection(context,
							"getDeviceId", 0);
					telephonyInfo.imeiSIM2 = getStringViaReflection(context,
							"getDeviceId", 1);
					telephonyInfo.simCountry1 = getStringViaReflection(context,
							"getSimCountryIso", 0);
					telephonyInfo.simCountry2 = getStringViaReflection(context,
							"getSimCountryIso", 1);
				} catch (TelephonyException e1) {
				}
			}


			telephonyInfo.simReady1 = telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY;
			// SIM 2 counts as not ready unless a reflective call reports otherwise.
			telephonyInfo.simReady2 = false;

			try {
				telephonyInfo.simReady1 = isSIMReadyViaReflection(context,
						"getSimStateGemini", 0);
				telephonyInfo.simReady2 = isSIMReadyViaReflection(context,
						"getSimStateGemini", 1);
			} catch (TelephonyException e) {
				try {
					telephonyInfo.simReady1 = isSIMReadyViaReflection(context,
							"getSimState", 0);
					telephonyInfo.simReady2 = isSIMReadyViaReflection(context,
							"getSimState", 1);
				} catch (TelephonyException e1) {
				}
			}
			
			// Roaming has no non-reflective default, so both flags stay false if every call fails.
			try {
				telephonyInfo.roaming1 = isRoamingViaReflection(context,
						"isNetworkRoamingGemini", 0);
				telephonyInfo.roaming2 = isRoamingViaReflection(context,
						"isNetworkRoamingGemini", 1);
			} catch (TelephonyException e) {
				try {
					telephonyInfo.roaming1 = isRoamingViaReflection(context,
							"isNetworkRoaming", 0);
					telephonyInfo.roaming2 = isRoamingViaReflection(context,
							"isNetworkRoaming", 1);
				} catch (TelephonyException e1) {
				}
			}			
			
			telephonyInfo.networkCountry1 = telephonyManager.getNetworkCountryIso();
			
			telephonyInfo.networkCountry2 = null;
			try {
				telephonyInfo.networkCountry1 = getStringViaReflection(context,
						"getNetworkCountryIsoGemini", 0);
				telephonyInfo.networkCountry2 = getStringViaReflection(context,
						"getNetworkCountryIsoGemini", 1);
			} catch (TelephonyException e) {
				try {
					telephonyInfo.networkCountry1 = getStringViaReflection(context,
							"getNetworkCountryIso", 0);
					telephonyInfo.networkCountry2 = getStringViaReflection(context,
							"getNetworkCountryIso", 1);
				} catch (TelephonyException e1) {
				}
			}			
			
		}

		return telephonyInfo;
	}

	private static String getStringViaReflection(Context context,
			String methodName, int index) throws TelephonyException {

		final TelephonyManager manager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		try {

			// Looks up the manager's runtime class, which can be a vendor subclass. getMethod then
			// finds a public method with one int parameter, whether declared there or inherited.
			Class<?> telephonyClass = Class.forName(manager.getClass()
					.getName());
			Class<?>[] parameter = new Class[1];
			parameter[0] = int.class;
			Method getSimID = telephonyClass.getMethod(methodName, parameter);

			Object[] obParameter = new Object[1];
			obParameter[0] = index;
			Object ob_phone = getSimID.invoke(manager, obParameter);

			if (ob_phone != null) {
				String res = ob_phone.toString();
				return res;
			}
		} catch (Exception e) {
			// Any exception, whether the method is missing or the invoked method itself fails,
			// becomes a TelephonyException carrying the method name.
			throw new TelephonyException(methodName);
		}

		// A null result is not a failure: null is returned, getInstance stores it, and no fallback
		// is tried.
		return null;

	}

	private static boolean isSIMReadyViaReflection(Context context,
			String methodName, int index) throws TelephonyException {

		final TelephonyManager manager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		try {

			Class<?> telephonyClass = Class.forName(manager.getClass().getName());
			Class<?>[] parameter = new Class[1];
			parameter[0] = int.class;
			Method getSimID = telephonyClass.getMethod(methodName, parameter);

			Object[] obParameter = new Object[1];
			obParameter[0] = index;
			Object ob_phone = getSimID.invoke(manager, obParameter);

			if (ob_phone != null) {
				// The result is compared through its string form, so only a state equal to
				// SIM_STATE_READY counts as ready. A non-numeric result throws inside the try and
				// becomes a TelephonyException.
				return Integer.parseInt(ob_phone.toString()) == TelephonyManager.SIM_STATE_READY;
			}
		} catch (Exception e) {
			// This helper alone prints the stack trace before rethrowing; the other two rethrow
			// silently.
			e.printStackTrace();
			throw new TelephonyException(methodName);
		}

		return false;
	}

	private static boolean isRoamingViaReflection(Context context,
			String methodName, int index) throws TelephonyException {

		final TelephonyManager manager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		try {

			Class<?> telephonyClass = Class.forName(manager.getClass().getName());
			Class<?>[] parameter = new Class[1];
			parameter[0] = int.class;
			Method getSimID = telephonyClass.getMethod(methodName, parameter);

			Object[] obParameter = new Object[1];
			obParameter[0] = index;
			Object ob_phone = getSimID.invoke(manager, obParameter);

			if (ob_phone != null) {
				// Any result whose text is not "true", ignoring case, counts as not roaming.
				return Boolean.parseBoolean(ob_phone.toString());
			}
		} catch (Exception e) {
			throw new TelephonyException(methodName);
		}

		// A null result reads as not roaming without raising an error.
		return false;
	}	

	public String getDeviceId() {
		return imeiSIM1;
	}

	public String getDeviceId2() {
		return imeiSIM2;
	}

	public String getSimCountry() {
		return simCountry1;
	}

	public String getSimCountry2() {
		return simCountry2;
	}
}
