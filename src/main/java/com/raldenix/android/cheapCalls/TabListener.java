package com.raldenix.android.cheapCalls;

import android.support.v4.app.am;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.c;
import android.support.v7.app.d;

/**
 * activity, tag and fragmentClass are stored but not read. fragment is never assigned in this
 * class, so the null checks below skip the transaction calls.
 */
public class TabListener implements d {
    final CheapCalls calls;
    private final ActionBarActivity activity;
    private final String tag;
    private final Class fragmentClass;
    private CheapCalls.TabFragment fragment;

    public TabListener(CheapCalls calls, ActionBarActivity activity, String tag, Class cls) {
        this.calls = calls;
        this.activity = activity;
        this.tag = tag;
        this.fragmentClass = cls;
    }

    @Override
    public void a(c tab, am ft) {
        // Switch the ViewPager to the page of the selected tab
        this.calls.pager.setCurrentItem(tab.a());
    }

    @Override
    public void b(c tab, am ft) {
        if (this.fragment != null) {
            ft.b(this.fragment);
        }
    }

    @Override
    public void c(c tab, am ft) {
        if (this.fragment != null) {
            ft.c(this.fragment);
        }
    }
}
