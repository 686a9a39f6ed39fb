package com.raldenix.android.cheapCalls.adapter;

import android.content.Context;

import com.raldenix.android.cheapCalls.backend.BackendResult;
import com.raldenix.android.cheapCalls.background.BackendClient;
import com.raldenix.android.cheapCalls.support.AppPrefs;
import com.raldenix.android.commons.loader.BaseLoader;

public class CreditLoader extends BaseLoader {

    //========================== CONSTRUCTORS ====================================

    private String code;
    
    /**
     * Instantiate a Loader.
     *
     * @param context
     */
    public CreditLoader(Context context, String code) {
        super(context);
        this.code = code;
    }

    public BackendResult load() {
        BackendClient backendClient = BackendClient.getInstance(getContext());
        // code goes to checkNumberVerificationCode after the stored auth token. The result is
        // returned as is.
        return backendClient.checkNumberVerificationCode(AppPrefs.getAuthToken(getContext()), code);
    }

    /** Load the data */
    @Override
    public Object loadResult() {
        return load();
    }

}
