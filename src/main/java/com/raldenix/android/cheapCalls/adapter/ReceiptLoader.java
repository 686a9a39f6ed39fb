package com.raldenix.android.cheapCalls.adapter;

import android.content.Context;

import com.raldenix.android.cheapCalls.backend.BackendResult;
import com.raldenix.android.cheapCalls.background.BackendClient;
import com.raldenix.android.cheapCalls.support.AppPrefs;
import com.raldenix.android.commons.loader.BaseLoader;

public class ReceiptLoader extends BaseLoader {

    //========================== CONSTRUCTORS ====================================

    private String receiptId;
    
    /**
     * Instantiate a Loader.
     *
     * @param context
     */
    public ReceiptLoader(Context context, String receiptId) {
        super(context);
        this.receiptId = receiptId;
    }

    public BackendResult load() {
        BackendClient backendClient = BackendClient.getInstance(getContext());
        // receiptId goes to checkNumberCallVerificationCode after the stored auth token. The
        // result is returned as is.
        BackendResult result = backendClient.checkNumberCallVerificationCode(AppPrefs.getAuthToken(getContext()), receiptId);
        return result;
    }

    /** Load the data */
    @Override
    public Object loadResult() {
        return load();
    }

}
