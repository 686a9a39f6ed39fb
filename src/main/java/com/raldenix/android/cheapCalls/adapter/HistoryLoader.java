/*
 * Fetches user messages from the backend with the auth token stored in AppPrefs; loadResult passes
 * the typed result on as an Object.
 */
package com.raldenix.android.cheapCalls.adapter;

import android.content.Context;

import com.raldenix.android.cheapCalls.backend.BackendResultValues;
import com.raldenix.android.cheapCalls.background.BackendClient;
import com.raldenix.android.cheapCalls.support.AppPrefs;
import com.raldenix.android.commons.loader.BaseLoader;

/**
 * Get the user messages.
 */
public class HistoryLoader extends BaseLoader {

    /**
     * Instantiate a Loader.
     *
     * @param context
     */
    public HistoryLoader(Context context) {
        super(context);
    }

    public BackendResultValues load() {
        BackendClient backendClient = BackendClient.getInstance(getContext());
        // The token is looked up afresh on every load, so a token changed after construction is
        // still used.
        return backendClient.getUserMessages(AppPrefs.getAuthToken(getContext()));
    }

    /** Load the data */
    @Override
    public Object loadResult() {
        return load();
    }

}
