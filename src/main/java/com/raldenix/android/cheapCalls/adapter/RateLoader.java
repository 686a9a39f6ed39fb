/*
 * Fetches bills from the backend for the user identified by the auth token stored in AppPrefs;
 * loadResult returns that result as an Object.
 */
package com.raldenix.android.cheapCalls.adapter;

import android.content.Context;

import com.raldenix.android.cheapCalls.backend.BackendResultItems;
import com.raldenix.android.cheapCalls.background.BackendClient;
import com.raldenix.android.cheapCalls.support.AppPrefs;
import com.raldenix.android.commons.loader.BaseLoader;

public class RateLoader extends BaseLoader {

    /**
     * Instantiate a Loader.
     *
     * @param context
     */
    public RateLoader(Context context) {
        super(context);
    }

    public BackendResultItems load() {
        BackendClient backendClient = BackendClient.getInstance(getContext());
        // Nothing is done with the result here; it is returned as the backend gives it.
        return backendClient.getBills(AppPrefs.getAuthToken(getContext()));
    }


    /** Load the data */
    @Override
    public Object loadResult() {
        return load();
    }

}
