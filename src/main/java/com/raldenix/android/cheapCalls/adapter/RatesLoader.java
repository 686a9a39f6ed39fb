/*
 * Reads the verification status from the backend with the stored auth token and hands the typed
 * result on through loadResult.
 */
package com.raldenix.android.cheapCalls.adapter;

import android.content.Context;

import com.raldenix.android.cheapCalls.backend.BackendResultVerificationStatus;
import com.raldenix.android.cheapCalls.background.BackendClient;
import com.raldenix.android.cheapCalls.support.AppPrefs;
import com.raldenix.android.commons.loader.BaseLoader;

/**
 * Get verification status.
 */
public class RatesLoader extends BaseLoader {

    /**
     * Instantiate a Loader for getting verification status.
     *
     * @param context
     */
    public RatesLoader(Context context) {
        super(context);
    }

    public BackendResultVerificationStatus load() {
        BackendClient backendClient = BackendClient.getInstance(getContext());
        // The token comes from AppPrefs on each load, so the status reflects whichever token is
        // stored when the load runs.
        return backendClient.getVerificationStatus(AppPrefs.getAuthToken(getContext()));
    }

    /** Load the data */
    @Override
    public Object loadResult() {
        return load();
    }

}
