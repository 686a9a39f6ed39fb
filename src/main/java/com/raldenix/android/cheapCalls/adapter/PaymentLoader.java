package com.raldenix.android.cheapCalls.adapter;

import android.content.Context;

import com.raldenix.android.cheapCalls.backend.BackendResultCallVerification;
import com.raldenix.android.cheapCalls.background.BackendClient;
import com.raldenix.android.cheapCalls.support.AppPrefs;
import com.raldenix.android.commons.loader.BaseLoader;

public class PaymentLoader extends BaseLoader {

    //========================== CONSTRUCTORS ====================================

    private String cardId;
    private String amount;
    
    /**
     * Instantiate a Loader.
     *
     * @param context
     */
    public PaymentLoader(Context context, String cardId, String amount) {
        super(context);
        this.cardId = cardId;
        this.amount = amount;
    }

    public BackendResultCallVerification load() {
        BackendClient backendClient = BackendClient.getInstance(getContext());
        // verifyNumberCall receives the stored auth token, then cardId and amount, in that order.
        BackendResultCallVerification result = backendClient.verifyNumberCall(AppPrefs.getAuthToken(getContext()), cardId, amount);
        return result;
    }

    /** Load the data */
    @Override
    public Object loadResult() {
        return load();
    }

}
