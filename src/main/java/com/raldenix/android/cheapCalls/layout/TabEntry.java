/*
 * Pairs a tab's title with the fragment shown for it, and keeps a reference to the adapter that
 * created it.
 */
package com.raldenix.android.cheapCalls.layout;

import android.support.v4.app.Fragment;

class TabEntry {
    final MainPagerAdapter owner;
    String title;
    Fragment fragment;

    TabEntry(MainPagerAdapter owner, String title, Fragment fragment) {
        this.owner = owner;
        this.title = title;
        this.fragment = fragment;
    }

    public String getTitle() {
        return title;
    }

    public Fragment getFragment() {
        return fragment;
    }

}
