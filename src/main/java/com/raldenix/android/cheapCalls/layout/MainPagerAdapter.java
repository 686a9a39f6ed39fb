/*
 * Serves a fixed set of five tabs to a view pager, each pairing a localized title with one
 * fragment created up front in the constructor. getItem hands back the stored fragment for a
 * position, getPageTitle its title and getCount the list size, so all three read the same entries
 * list by index.
 */
package com.raldenix.android.cheapCalls.layout;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.raldenix.android.cheapCalls.R;
import com.raldenix.android.cheapCalls.fragments.AccountFragment;
import com.raldenix.android.cheapCalls.fragments.CallLogFragment;
import com.raldenix.android.cheapCalls.fragments.ContactsFragment;
import com.raldenix.android.cheapCalls.fragments.DialerFragment;
import com.raldenix.android.cheapCalls.fragments.FavoritesFragment;

import java.util.ArrayList;

public class MainPagerAdapter extends FragmentStatePagerAdapter {

    ArrayList entries = new ArrayList();

    public MainPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        // Insertion order fixes the tab positions: dialpad is 0, call log 1, contacts 2,
        // favourites 3 and account 4.
        entries.add(new TabEntry(this, context.getString(R.string.tab_label_dialpad), new DialerFragment()));
        entries.add(new TabEntry(this, context.getString(R.string.tab_label_call_log), new CallLogFragment()));
        entries.add(new TabEntry(this, context.getString(R.string.tab_label_contacts), new ContactsFragment()));
        entries.add(new TabEntry(this, context.getString(R.string.tab_label_favourites), new FavoritesFragment()));
        entries.add(new TabEntry(this, context.getString(R.string.tab_label_account),  new AccountFragment()));

    }

    @Override
    public Fragment getItem(int i) {
        // The same fragment instance is returned on every call for a position; an index outside
        // 0..4 makes ArrayList.get throw.
        Fragment fragment = ((TabEntry) entries.get(i)).getFragment();
        // Arguments are set only when isResumed() returns false. "object" is the position plus one, so the
        // first tab gets 1.
        if (!fragment.isResumed()) {
            Bundle args = new Bundle();
            args.putInt("object", i + 1);
            fragment.setArguments(args);
        }

        return fragment;
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Reads the title captured from resources at construction, so it does not follow a later
        // locale change.
        return ((TabEntry) entries.get(position)).getTitle();
    }

}
