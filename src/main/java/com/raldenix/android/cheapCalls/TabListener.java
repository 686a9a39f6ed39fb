/*
 * Action bar tab callbacks for the main screen. Selecting a tab moves the ViewPager to that tab's
 * position. Unselecting or reselecting detaches or reattaches the stored fragment within the given
 * transaction.
 */
package com.raldenix.android.cheapCalls;

import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBar;

public class TabListener implements ActionBar.TabListener {
    final CheapCalls calls;
    private final ActionBarActivity activity;
    private final String tag;
    private final Class fragmentClass;
    /**
     * Both the unselect and reselect callbacks skip the fragment while this field is null.
     */
    private CheapCalls.TabFragment fragment;

    public TabListener(CheapCalls calls, ActionBarActivity activity, String tag, Class cls) {
        this.calls = calls;
        this.activity = activity;
        this.tag = tag;
        this.fragmentClass = cls;
    }

    /**
     * Tab positions are used directly as page indices, so tabs must be added in page order; the
     * third tab shows page 2.
     */
    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        // Switch the ViewPager to the page of the selected tab
        this.calls.pager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
        if (this.fragment != null) {
            ft.detach(this.fragment);
        }
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
        if (this.fragment != null) {
            ft.attach(this.fragment);
        }
    }
}
