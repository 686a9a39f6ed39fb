package com.raldenix.android.cheapCalls.adapter;

import android.content.Context;

import com.raldenix.android.cheapCalls.backend.BackendResult;
import com.raldenix.android.cheapCalls.background.BackendClient;
import com.raldenix.android.cheapCalls.support.AppPrefs;
import com.raldenix.android.commons.loader.BaseLoader;

public class NumberLoader extends BaseLoader {

    //========================== CONSTRUCTORS ====================================

    private String email;

    /**
     * Instantiate a Loader.
     *
     * @param context
     */
    public NumberLoader(Context context, String email) {
        super(context);
        this.email = email;
    }

    public BackendResult load() {
        BackendClient backendClient = BackendClient.getInstance(getContext());
        // The stored auth token and the email field are passed to verifyEmail, and the result is
        // returned unchanged.
        return backendClient.verifyEmail(AppPrefs.getAuthToken(getContext()), email);
    }

    /** Load the data */
    @Override
    public Object loadResult() {
        return load();
    }

}
