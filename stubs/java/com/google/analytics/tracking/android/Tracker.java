/*
 * Stand-in for Google Analytics v2's Tracker (the library is not served): takes the calls and
 * sends nothing.
 */
package com.google.analytics.tracking.android;

public class Tracker {

	public void sendView(String screen) {
	}

	public void sendEvent(String category, String action, String label, Long value) {
	}
}
