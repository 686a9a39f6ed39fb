/*
 * Holds one entry of the account menu as three strings: title, url and params. Each starts as an
 * empty string, so a default-constructed item never returns null from its getters unless a setter
 * or the three-argument constructor passes null in.
 */
package com.raldenix.android.cheapCalls.backend;

/**
 * A menu item of the account menu
 */
public class AccountMenuItem {

    private String title = "";
    private String url = "";
    private String params = "";

    public AccountMenuItem() {
    }

    /**
     * Stores the arguments exactly as given, so passing null replaces the empty-string defaults.
     */
    public AccountMenuItem(final String title, final String url, final String params) {
        this.title = title;
        this.url = url;
        this.params = params;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    @Override
    public String toString() {
        return "AccountMenuItem{" +
                "title='" + title + '\'' +
                ", url='" + url + '\'' +
                ", params='" + params + '\'' +
                '}';
    }

}
