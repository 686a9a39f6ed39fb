package com.raldenix.android.cheapCalls.adapter;

import android.content.Context;

import com.raldenix.android.cheapCalls.backend.BackendResultLostPass;
import com.raldenix.android.cheapCalls.background.BackendClient;
import com.raldenix.android.commons.loader.BaseLoader;

/**
 * This requests a lost password for the userId given at construction. No auth token is sent.
 */
public class ProfileLoader extends BaseLoader {

    //========================== CONSTRUCTORS ====================================

    private String userId;

    /**
     * Instantiate a Loader.
     *
     * @param context
     * @param userId
     */
    public ProfileLoader(Context context, String userId) {
        super(context);
        this.userId = userId;
    }

    public BackendResultLostPass load() {
        BackendClient backendClient = BackendClient.getInstance(getContext());
        BackendResultLostPass result = backendClient.requestLostPassword(userId);
        return result;
    }

    /** Load the data */
    @Override
    public Object loadResult() {
        return load();
    }

}
