/*
 * Confirms the news dialog: it stores the id of the news shown as the last read one in AppPrefs,
 * then closes the news screen.
 */
package com.raldenix.android.cheapCalls;

import android.content.DialogInterface;

import com.raldenix.android.cheapCalls.support.AppPrefs;

/**
 * Handles the confirm button of the news dialog: the news is marked read, so the next news check
 * asks only for newer news, and the news screen closes.
 */
class NewsDialogClickListener implements DialogInterface.OnClickListener {

    //================================= MEMBER CONSTANTS ===================================

    private final News news;

    //==================================== CONSTRUCTORS ====================================

    NewsDialogClickListener(News news) {
        this.news = news;
    }

    //==================================== OVERRIDDEN METHODS ====================================

    @Override
    public void onClick(DialogInterface dialog, int id) {
        // The id is stored before finish, while the News activity still serves as the context for
        // AppPrefs.
        AppPrefs.setLastReadNewsId(news, news.newsId);
        news.finish();
    }

}
