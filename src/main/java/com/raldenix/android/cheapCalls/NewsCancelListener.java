/*
 * Closes the news screen when its dialog is cancelled, and leaves the last read news id as it was.
 */
package com.raldenix.android.cheapCalls;

import android.content.DialogInterface;

/**
 * Listener that catches the cancelling of the news dialog
 * and closes the news screen. The news stays unread.
 */
class NewsCancelListener implements DialogInterface.OnCancelListener {

    //================================= MEMBER CONSTANTS ===================================

    private final News news;

    //==================================== CONSTRUCTORS ====================================

    NewsCancelListener(News news) {
        this.news = news;
    }

    //==================================== OVERRIDDEN METHODS ====================================

    @Override
    public void onCancel(DialogInterface di) {
        // Only finish is called here; unlike NewsDialogClickListener, AppPrefs is not written, so
        // the next check still counts this news as unread.
        news.finish();
    }

}
