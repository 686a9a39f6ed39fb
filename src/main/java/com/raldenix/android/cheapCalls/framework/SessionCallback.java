package com.raldenix.android.cheapCalls.framework;

/**
 * Two session hooks: one for when a session starts, one for removing the logout receiver.
 */
public interface SessionCallback {
	public void onSessionStarted();
	
	public void unregisterLogoutReceiver();

}
