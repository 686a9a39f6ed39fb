/*
 * Sends debug messages to Log.d under the caller's tag while a static switch, on by default, stays
 * enabled.
 */
package com.raldenix.android.commons.logging;

import android.util.Log;

/**
 * Debug logging that can be switched off as a whole.
 */
public class Log2 {

	/**
	 * Static, so one setEnabled call affects every caller in the process.
	 */
	private static boolean enabled = true;

	public static void setEnabled(boolean value) {
		enabled = value;
	}

	public static void log(String tag, String message) {
		if (enabled) {
			Log.d(tag, message);
		}
	}
}
