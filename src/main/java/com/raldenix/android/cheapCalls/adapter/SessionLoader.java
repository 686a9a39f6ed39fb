package com.raldenix.android.cheapCalls.adapter;

import android.content.Context;

import com.raldenix.android.cheapCalls.backend.BackendResultReferral;
import com.raldenix.android.cheapCalls.background.BackendClient;
import com.raldenix.android.commons.loader.BaseLoader;

public class SessionLoader extends BaseLoader {

    //========================== CONSTRUCTORS ====================================

    private String token;
    private String secret;

    public SessionLoader(Context context, String token, String secret) {
        super(context);
        this.token = token;
        this.secret = secret;
    }

    /**
     * The token and secret from the constructor go to requestReferral. Nothing is read from
     * AppPrefs.
     */
    public BackendResultReferral load() {
        BackendClient backendClient = BackendClient.getInstance(getContext());
        BackendResultReferral result = backendClient.requestReferral(this.token, this.secret);
        return result;
    }

    /** Load the data */
    @Override
    public Object loadResult() {
        return load();
    }

}
