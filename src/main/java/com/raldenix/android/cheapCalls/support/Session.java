/*
 * Coordinates login and logout. After authentication it starts the main activity and announces
 * completion by local broadcast. Logout disables the background service and clears the stored
 * token, user record, SMS flag, push token, notifications and cookies, then optionally reopens the
 * start screen and broadcasts a logout action. Token storage goes through AppPrefs. It also
 * derives a per-device tag from an MD5 hash of the client identity, and signs a refId and amount
 * by hashing them between a salt prefix and a salt suffix.
 */
package com.raldenix.android.cheapCalls.support;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.raldenix.android.cheapCalls.CheapCalls;
import com.raldenix.android.cheapCalls.Start;
import com.raldenix.android.cheapCalls.background.ToggleBackgroundService;
import com.raldenix.android.commons.logging.Md5Hash;

public class Session {
	
	public static void openMainScreen(final Context context) {
		// Registration state 2 is passed through unchanged as the "id" extra.
		startCheapCallsActivity(context, 2);
	}
	
	public static void startCheapCallsActivity(final Context context, final int registrationState) {
		final Intent mainActivityIntent = new Intent(context, CheapCalls.class);
		mainActivityIntent.setFlags(CallUtils.pendingIntentFlags());
		mainActivityIntent.putExtra(CheapCalls.afterAuthPhaseKey, true);		
		mainActivityIntent.putExtra("id", registrationState);
		context.startActivity(mainActivityIntent);			
		// startActivity only queues the launch, so the finish broadcast can reach its receivers
		// before the new activity appears.
		broadcastLoginFinished(context);
	}
	
	public static void saveAuthToken(final Context context, final String authToken) {
		// Store the token in the prefs
		AppPrefs.setAuthToken(context, authToken);
	}
	
	public static void broadcastLoginFinished(final Context context) {
		// Local broadcasts reach only receivers registered in this process through
		// LocalBroadcastManager.
		LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.raldenix.android.cheapCalls.action.LOGIN_REGISTRATION_PROCESS_FINISHED"));
	}
	
	public static void openStart(final Context context, final boolean tokenExpired) {
		final Intent startIntent = new Intent(context, Start.class);
		// The expired extra is added only when true, so receivers must treat a missing extra as
		// not expired.
		if (tokenExpired) {
			startIntent.putExtra("auth_token_expired", true);
		}
		startIntent.setFlags(CallUtils.pendingIntentFlags());
		context.startActivity(startIntent);
	}
	
	public static void logoutLocal(final Context context) {
		performLogout(context, false /* token not expired */, true /* open Start activity */);
	}
	
	public static void logoutWithRedirect(final Context context) {
		performLogout(context, true /* token expired */, true /* open Start activity */);
	}	
	
	public static String getDeviceTag(final Context context) {
		final String identity = new ClientIdentity(context).getIdentity().toString();
		// The tag depends only on the client identity, so it stays the same across calls on one
		// device.
		return "android" + "-" + Md5Hash.md5(identity);
	}
	public static boolean isTokenEmpty(final Context context) {
		String authToken =  getToken(context);
		return authToken == null || authToken.equals("");
	}
	public static String getToken(final Context context) {
		return AppPrefs.getAuthToken(context);
	}
	/**
	 * Builds prefix:refId:deviceTag:amount:suffix and hashes it. A null or empty refId or amount
	 * leaves its slot empty, so with prefix P, suffix S, refId null and amount "5" the hashed text
	 * is "P::android-…:5:S". Any change to the order or separators changes every signature.
	 */
	public static String buildSignature(final Context context, final String amount, final String refId) {
		final String prefix = getSaltPrefix();
		final String suffix = getSaltSuffix();
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append(prefix);
		stringBuffer.append(":");		
		if (!TextUtils.isEmpty(refId)) {
			stringBuffer.append(refId);
		}
		stringBuffer.append(":");
		stringBuffer.append(getDeviceTag(context));
		stringBuffer.append(":");
		if (!TextUtils.isEmpty(amount)) {
			stringBuffer.append(amount);
		}
		stringBuffer.append(":");
		stringBuffer.append(suffix);
		return Md5Hash.md5(stringBuffer.toString());
	}
	
	private static void performLogout(final Context context, final boolean tokenExpired, final boolean openStart) {
		// All local state is cleared before the start screen opens and before the LOGOUT
		// broadcast, so receivers of that broadcast already see a signed-out state.
		stopBackgroundService(context);
		clearStoredToken(context);
		AppPrefs.clearUser(context);
		AppPrefs.setSmsVerificationFailed(context, false);
		// Passing null removes the push token key rather than storing a value.
		AppPrefs.setGcmToken(context, null);
		AppPrefs.setGcmTokenExpiryTime(context, 0);		
		NotificationHelper.cancelUserMessagesNotification(context);
		// Cookie removal failures are only logged, so the rest of logout still runs.
		try {
			CookieSyncManager.createInstance(context);
			CookieManager.getInstance().removeAllCookie();
		}
		catch (Exception ex) {
			Log.e("CHEAP_CALLS", "Can't remove the cookies. " + ex.getMessage());
		}
		if (openStart) {
			openStart(context, tokenExpired);
		}	
		LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.raldenix.android.cheapCalls.action.LOGOUT"));		
	}
	
	private static void clearStoredToken(final Context context) {
		AppPrefs.clearAuthToken(context);
	}
	private static void stopBackgroundService(final Context context) {
		ToggleBackgroundService.disable(context);
	}	
	
	private static final String getSaltSuffix() {
		// A fresh array is passed on each call because xorBytes rewrites its argument in place.
		return (xorBytes(new byte[32] /* placeholder salt */));
	}
	
	private static final String getSaltPrefix() {
		return (xorBytes(new byte[32] /* placeholder salt */));
	}
	
	// Decodes a 32-byte salt stored XOR-ed with (7 + index)
	private static final String xorBytes(final byte[] data) {
		// Exactly 32 bytes are transformed. A shorter array throws ArrayIndexOutOfBoundsException,
		// and a longer one keeps its tail unchanged.
		byte xor = (byte)7;
		for (int i=0; i<32; i++) {
			data[i] = (byte)(data[i] ^ (xor + i));
		}
		// The bytes are turned into a String using the platform default charset.
		return new String(data);
	}
}
