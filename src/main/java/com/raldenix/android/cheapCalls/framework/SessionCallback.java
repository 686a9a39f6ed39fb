package com.raldenix.android.cheapCalls.framework;

/**
 * Two hooks of a main page: one for when the pager leaves it, one for when it is shown.
 */
public interface SessionCallback {
	public void onPageHidden();
	
	public void onPageShown();

}
