package com.raldenix.android.cheapCalls.adapter;

import android.content.Context;

import com.raldenix.android.cheapCalls.backend.BackendResult;
import com.raldenix.android.cheapCalls.background.BackendClient;
import com.raldenix.android.cheapCalls.support.AppPrefs;
import com.raldenix.android.commons.loader.BaseLoader;

public class CreditLoader extends BaseLoader {

    //========================== CONSTRUCTORS ====================================

    private String accountId;
    
    /**
     * Instantiate a Loader.
     *
     * @param context
     */
    public CreditLoader(Context context, String accountId) {
        super(context);
        this.accountId = accountId;
    }

    public BackendResult load() {
        BackendClient backendClient = BackendClient.getInstance(getContext());
        // accountId goes to checkNumberVerificationCode after the stored auth token. The result is
        // returned as is.
        BackendResult result = backendClient.checkNumberVerificationCode(AppPrefs.getAuthToken(getContext()), accountId);
        return result;
    }

    /** Load the data */
    @Override
    public Object loadResult() {
        return load();
    }

}
