/*
 * Selects the last row of the fragment's list whenever the observed data reports a change, keeping
 * the newest row in view.
 */
package com.raldenix.android.cheapCalls.im;

import android.database.DataSetObserver;

class ScrollToLatestObserver extends DataSetObserver {
    final ChatDetailFragment fragment;

    ScrollToLatestObserver(ChatDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged() {
        super.onChanged();
        fragment.getListView().setSelection(fragment.getListAdapter().getCount() - 1);
    }
}
