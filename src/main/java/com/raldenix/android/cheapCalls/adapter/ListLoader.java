/*
 * Requests a recommendation from the backend for the current user, sending the auth token stored
 * in AppPrefs, and returns it through loadResult as an Object.
 */
package com.raldenix.android.cheapCalls.adapter;

import android.content.Context;

import com.raldenix.android.cheapCalls.backend.BackendResultRecommend;
import com.raldenix.android.cheapCalls.background.BackendClient;
import com.raldenix.android.cheapCalls.support.AppPrefs;
import com.raldenix.android.commons.loader.BaseLoader;

public class ListLoader extends BaseLoader {

    /**
     * Instantiate a Loader.
     *
     * @param context
     */
    public ListLoader(Context context) {
        super(context);
    }

    public BackendResultRecommend load() {
        BackendClient backendClient = BackendClient.getInstance(getContext());
        // No other input is sent; the loader holds no state of its own beyond its context.
        return backendClient.getRecommendation(AppPrefs.getAuthToken(getContext()));
    }

    /** Load the data */
    @Override
    public Object loadResult() {
        return load();
    }

}
