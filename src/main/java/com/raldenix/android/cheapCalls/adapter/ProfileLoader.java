package com.raldenix.android.cheapCalls.adapter;

import android.content.Context;

import com.raldenix.android.cheapCalls.backend.BackendResultLostPass;
import com.raldenix.android.cheapCalls.background.BackendClient;
import com.raldenix.android.commons.loader.BaseLoader;

/**
 * This requests a lost password for the email given at construction. No auth token is sent.
 */
public class ProfileLoader extends BaseLoader {

    //========================== CONSTRUCTORS ====================================

    private String email;

    /**
     * Instantiate a Loader.
     *
     * @param context
     * @param email
     */
    public ProfileLoader(Context context, String email) {
        super(context);
        this.email = email;
    }

    public BackendResultLostPass load() {
        BackendClient backendClient = BackendClient.getInstance(getContext());
        return backendClient.requestLostPassword(email);
    }

    /** Load the data */
    @Override
    public Object loadResult() {
        return load();
    }

}
