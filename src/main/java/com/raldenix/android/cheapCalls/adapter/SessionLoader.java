package com.raldenix.android.cheapCalls.adapter;

import android.content.Context;

import com.raldenix.android.cheapCalls.backend.BackendResultReferral;
import com.raldenix.android.cheapCalls.background.BackendClient;
import com.raldenix.android.commons.loader.BaseLoader;

public class SessionLoader extends BaseLoader {

    //========================== CONSTRUCTORS ====================================

    private String token;
    private String code;

    public SessionLoader(Context context, String token, String code) {
        super(context);
        this.token = token;
        this.code = code;
    }

    /**
     * The token and code from the constructor go to requestReferral. Nothing is read from
     * AppPrefs.
     */
    public BackendResultReferral load() {
        BackendClient backendClient = BackendClient.getInstance(getContext());
        return backendClient.requestReferral(this.token, this.code);
    }

    /** Load the data */
    @Override
    public Object loadResult() {
        return load();
    }

}
