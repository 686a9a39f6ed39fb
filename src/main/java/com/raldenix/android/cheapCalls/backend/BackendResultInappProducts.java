/*
 * Carries an InAppProducts catalogue and an authenticated flag. The catalogue is returned as
 * stored and is null until setCatalogue is called. The flag has a setter but no getter, so only
 * toString shows it.
 */
package com.raldenix.android.cheapCalls.backend;

import com.raldenix.android.commons.inapp.InAppProducts;

public class BackendResultInappProducts extends BackendResult {

    private InAppProducts catalogue;
    private boolean authenticated;

    public InAppProducts getCatalogue() {
        return catalogue;
    }

    public void setCatalogue(InAppProducts catalogue) {
        this.catalogue = catalogue;
    }

    public void setAuthenticated(boolean authenticated) {
        this.authenticated = authenticated;
    }

    @Override
    public String toString() {
        return "BackendResultInappProducts [catalogue=" + catalogue
                + ", authenticated=" + authenticated + "]";
    }

}
