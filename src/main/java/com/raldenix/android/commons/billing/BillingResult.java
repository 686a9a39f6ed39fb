/*
 * Pairs a billing response code with a label for logs; isSuccess tests the code and toString
 * formats both.
 */
package com.raldenix.android.commons.billing;

/**
 * Outcome of a call to the store's billing service: its response code and a short text.
 */
public class BillingResult {
	int response;
	String message;

	public BillingResult(int response, String message) {
		this.response = response;
		this.message = message;
	}

	/**
	 * Only the store's response code 0 counts as success.
	 */
	public boolean isSuccess() {
		return response == 0;
	}

	@Override
	public String toString() {
		// E.g. code 0 with "setup" prints "BillingResult: 0 setup".
		return "BillingResult: " + response + " " + message;
	}

}
