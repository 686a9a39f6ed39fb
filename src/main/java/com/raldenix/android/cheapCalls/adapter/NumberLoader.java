package com.raldenix.android.cheapCalls.adapter;

import android.content.Context;

import com.raldenix.android.cheapCalls.backend.BackendResult;
import com.raldenix.android.cheapCalls.background.BackendClient;
import com.raldenix.android.cheapCalls.support.AppPrefs;
import com.raldenix.android.commons.loader.BaseLoader;

public class NumberLoader extends BaseLoader {

    //========================== CONSTRUCTORS ====================================

    private String number;

    /**
     * Instantiate a Loader.
     *
     * @param context
     */
    public NumberLoader(Context context, String number) {
        super(context);
        this.number = number;
    }

    public BackendResult load() {
        BackendClient backendClient = BackendClient.getInstance(getContext());
        // The stored auth token and the number field are passed to verifyEmail, and the result is
        // returned unchanged.
        BackendResult result = backendClient.verifyEmail(AppPrefs.getAuthToken(getContext()), number);
        return result;
    }

    /** Load the data */
    @Override
    public Object loadResult() {
        return load();
    }

}
