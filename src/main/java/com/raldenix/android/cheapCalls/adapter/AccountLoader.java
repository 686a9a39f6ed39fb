/*
 * Asks the backend for in-app products, passing the auth token kept in AppPrefs, and hands the
 * typed result on through loadResult as a plain Object.
 */
package com.raldenix.android.cheapCalls.adapter;

import android.content.Context;

import com.raldenix.android.cheapCalls.backend.BackendResultInappProducts;
import com.raldenix.android.cheapCalls.background.BackendClient;
import com.raldenix.android.cheapCalls.support.AppPrefs;
import com.raldenix.android.commons.loader.BaseLoader;

public class AccountLoader extends BaseLoader {

    /**
     * Instantiate a Loader.
     *
     * @param context
     */
    public AccountLoader(Context context) {
        super(context);
    }

    public BackendResultInappProducts load() {
        BackendClient backendClient = BackendClient.getInstance(getContext());
        // The token is read on each call, not at construction, so every load uses whatever token
        // is stored at that moment.
        return backendClient.getInAppProducts(AppPrefs.getAuthToken(getContext()));
    }

    /** Load the data */
    @Override
    public Object loadResult() {
        return load();
    }

}
