/*
 * Runnable that jumps the fragment's list to its last row, and does nothing while the fragment has
 * no list adapter.
 */
package com.raldenix.android.cheapCalls.im;

class ScrollToBottomRunnable implements Runnable {

    final ChatDetailFragment fragment;

    ScrollToBottomRunnable(ChatDetailFragment fragment) {
        this.fragment = fragment;
    }

    public void run() {

        if (fragment.getListAdapter() != null) {
            fragment.getListView().setSelection(fragment.getListAdapter().getCount() - 1);
        }
    }
}
