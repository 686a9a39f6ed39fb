/*
 * Asks the backend to verify a phone number by call, using the number and verification method
 * given at construction together with the auth token kept in AppPrefs.
 */
package com.raldenix.android.cheapCalls.adapter;

import android.content.Context;

import com.raldenix.android.cheapCalls.backend.BackendResultCallVerification;
import com.raldenix.android.cheapCalls.background.BackendClient;
import com.raldenix.android.cheapCalls.support.AppPrefs;
import com.raldenix.android.commons.loader.BaseLoader;

public class PaymentLoader extends BaseLoader {

    //========================== CONSTRUCTORS ====================================

    private String number;
    /**
     * Both fields are set only in the constructor, so one loader always sends the same number and
     * method; a different pair needs a new loader.
     */
    private String verificationMethod;
    
    /**
     * Instantiate a Loader.
     *
     * @param context
     */
    public PaymentLoader(Context context, String number, String verificationMethod) {
        super(context);
        this.number = number;
        this.verificationMethod = verificationMethod;
    }

    public BackendResultCallVerification load() {
        BackendClient backendClient = BackendClient.getInstance(getContext());
        // verifyNumberCall receives the stored auth token, then number and verificationMethod, in
        // that order.
        return backendClient.verifyNumberCall(AppPrefs.getAuthToken(getContext()), number, verificationMethod);
    }

    /** Load the data */
    @Override
    public Object loadResult() {
        // Returns load() unchanged, typed as Object.
        return load();
    }

}
