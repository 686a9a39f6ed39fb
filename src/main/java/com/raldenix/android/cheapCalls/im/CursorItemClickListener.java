/*
 * Moves the fragment's shared messages cursor to the clicked list position, so later reads from
 * that cursor see the chosen row; nothing else happens on the click.
 */
package com.raldenix.android.cheapCalls.im;

import android.view.View;
import android.widget.AdapterView;

class CursorItemClickListener implements android.widget.AdapterView.OnItemClickListener {
    final ChatDetailFragment fragment;

    CursorItemClickListener(ChatDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        fragment.messagesCursor.moveToPosition(position);
    }
}
