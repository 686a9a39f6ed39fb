/*
 * Finishes the fragment's hosting activity when the dialog button is clicked, whichever button it
 * is.
 */
package com.raldenix.android.cheapCalls.im;

import android.content.DialogInterface;

class FinishActivityListener implements DialogInterface.OnClickListener {
    final ChatDetailFragment fragment;

    FinishActivityListener(ChatDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.getActivity().finish();
    }
}
