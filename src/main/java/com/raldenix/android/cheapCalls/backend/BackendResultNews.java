/*
 * News result holding the news text, its id and whether unread news exist, alongside the base
 * message and success flag.
 */
package com.raldenix.android.cheapCalls.backend;

public class BackendResultNews extends BackendResult {

    private boolean unreadNews;
    private String news;
    /**
     * Null until setNewsId is called.
     */
    private String newsId;

    /**
     * Sets unreadNews to false explicitly, which matches the boolean default, so a fresh result
     * reports no unread news.
     */
    public BackendResultNews() {
        unreadNews = false;
    }

    public void setNews(String news) {
        this.news = news;
    }

    public void setUnreadNews(boolean unreadNews) {
        this.unreadNews = unreadNews;
    }

    public boolean isUnreadNews() {
        return unreadNews;
    }

    public String getNews() {
        return news;
    }

    public void setNewsId(String newsId) {
        this.newsId = newsId;
    }

    public String getNewsId() {
        return newsId;
    }

    @Override
    public String toString() {
        return "BackendResultNews [unreadNews=" + unreadNews
                + ", news=" + news + ", newsId=" + newsId
                + ", getMessage()=" + getMessage() + ", isSuccess()="
                + isSuccess() + "]";
    }
}
