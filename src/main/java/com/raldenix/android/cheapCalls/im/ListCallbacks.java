package com.raldenix.android.cheapCalls.im;

/**
 * The activity hosting ChatListFragment must implement this, or attaching throws.
 */
public interface ListCallbacks {

    /** Callback for when an item has been selected. */
    public void onItemSelected(long id);
}
