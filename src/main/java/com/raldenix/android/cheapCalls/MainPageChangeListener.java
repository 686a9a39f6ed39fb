/*
 * Keeps the action bar tab and the pages in step with the pager: on each selection the page left
 * is told it is hidden, if it is a SessionCallback, and then the page now shown is told it is
 * shown.
 */
package com.raldenix.android.cheapCalls;

import android.support.v4.view.ViewPager;

import com.raldenix.android.cheapCalls.framework.SessionCallback;

/**
 * Follows the pager: selects the tab of the page shown and tells the pages (SessionCallback) when
 * they are shown (onPageShown) and left (onPageHidden).
 */
class MainPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
	final CheapCalls calls;

	/**
	 * the page shown before
	 */
	private Object shownPage;

	MainPageChangeListener(CheapCalls calls) {
		this.calls = calls;
	}

	@Override
	public void onPageSelected(int position) {
		calls.getSupportActionBar().setSelectedNavigationItem(position);
		// shownPage is null before the first selection, so nothing is hidden then.
		if (shownPage instanceof SessionCallback) {
			((SessionCallback) shownPage).onPageHidden();
		}
		shownPage = calls.pager.getAdapter().instantiateItem(calls.pager, position);
		if (shownPage instanceof SessionCallback) {
			((SessionCallback) shownPage).onPageShown();
		}
	}
}
