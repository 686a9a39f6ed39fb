/*
 * Carries a list of InAppPurchase objects and an authenticated flag. getPurchases returns the
 * stored list itself, which is null until setPurchases is called.
 */
package com.raldenix.android.cheapCalls.backend;

import com.raldenix.android.commons.inapp.InAppPurchase;

import java.util.List;

public class BackendResultInAppPurchase extends BackendResult {

    private boolean authenticated;
    private List<InAppPurchase> purchases;

    public List<InAppPurchase> getPurchases() {
        return purchases;
    }

    /**
     * Accepts a raw List; assigning it to the List<InAppPurchase> field is an unchecked
     * conversion, so element types are not checked here.
     */
    public void setPurchases(List purchases) {
        this.purchases = purchases;
    }

    public void setAuthenticated(boolean authenticated) {
        this.authenticated = authenticated;
    }

    @Override
    public String toString() {
        return "BackendResultInAppPurchase [authenticated=" + authenticated
                + ", purchases=" + purchases + "]";
    }
}
