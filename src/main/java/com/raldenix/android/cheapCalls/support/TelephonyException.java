/*
 * A checked exception that reports a failed reflective telephony call by its method name.
 */
package com.raldenix.android.cheapCalls.support;

@SuppressWarnings("serial")
class TelephonyException extends Exception {

	public TelephonyException(String message) {
		super(message);
	}
}
