/*
 * Groups a User, a raw list of account menu items and an authenticated flag. getAccountMenuItems
 * never returns null, because it creates an empty list on first access.
 */
package com.raldenix.android.cheapCalls.backend;

import java.util.ArrayList;

public class BackendResultUserInfo extends BackendResult {

    private boolean authenticated;
    private User user;
    private ArrayList accountMenuItems;

    public BackendResultUserInfo() {
    }

    public void setUser(User user) {
        this.user = user;
    }

    public void setAccountMenuItems(ArrayList accountMenuItems) {
        this.accountMenuItems = accountMenuItems;
    }

    public void setAuthenticated(boolean authenticated) {
        this.authenticated = authenticated;
    }

    public boolean isAuthenticated() {
        return authenticated;
    }

    public User getUser() {
        return user;
    }

    public ArrayList getAccountMenuItems() {
        if (accountMenuItems == null) {
            accountMenuItems = new ArrayList();
        }
        return accountMenuItems;
    }

    /**
     * Prints accountMenuItems from the field itself, so it shows null when the list was neither
     * set nor requested through the getter.
     */
    @Override
    public String toString() {
        return "BackendResultUserInfo{" +
                "authenticated=" + authenticated +
                ", user=" + user +
                ", accountMenuItems=" + accountMenuItems +
                "}";
    }
}
