/*
 * Fetches the account statement from the backend using the auth token stored in AppPrefs, and
 * hands it on through loadResult as an Object.
 */
package com.raldenix.android.cheapCalls.adapter;

import android.content.Context;

import com.raldenix.android.cheapCalls.backend.BackendResultEntries;
import com.raldenix.android.cheapCalls.background.BackendClient;
import com.raldenix.android.cheapCalls.support.AppPrefs;
import com.raldenix.android.commons.loader.BaseLoader;

public class ProductLoader extends BaseLoader {

    /**
     * Instantiate a Loader.
     *
     * @param context
     */
    public ProductLoader(Context context) {
        super(context);
    }

    public BackendResultEntries load() {
        BackendClient backendClient = BackendClient.getInstance(getContext());
        // The token is read at load time, not at construction, so each load uses the current
        // stored token.
        return backendClient.getStatement(AppPrefs.getAuthToken(getContext()));
    }

    /** Load the data */
    @Override
    public Object loadResult() {
        return load();
    }

}
