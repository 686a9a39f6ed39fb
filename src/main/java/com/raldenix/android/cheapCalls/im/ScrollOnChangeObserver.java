/*
 * Data-set observer that selects the list's last row whenever the fragment's adapter reports a
 * change, so the newest message scrolls into view.
 */
package com.raldenix.android.cheapCalls.im;

import android.database.DataSetObserver;

class ScrollOnChangeObserver extends DataSetObserver {

    final ChatDetailFragment fragment;

    ScrollOnChangeObserver(ChatDetailFragment fragment) {
        this.fragment = fragment;
    }

    public void onChanged() {
        super.onChanged();

        fragment.getListView().setSelection(fragment.getListAdapter().getCount() - 1);
    }
}
