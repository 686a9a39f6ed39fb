/*
 * Asks the backend which alternative verification method applies to a phone number, using the
 * number and country code fixed at construction plus the stored auth token.
 */
package com.raldenix.android.cheapCalls.adapter;

import android.content.Context;

import com.raldenix.android.cheapCalls.backend.BackendResultAltNumVerifMethod;
import com.raldenix.android.cheapCalls.background.BackendClient;
import com.raldenix.android.cheapCalls.support.AppPrefs;
import com.raldenix.android.commons.loader.BaseLoader;

public class CallLoader extends BaseLoader {

    //========================== CONSTRUCTORS ====================================

    private String number;
    private String countryCode;

    /**
     * Instantiate a Loader.
     *
     * @param context
     */
    public CallLoader(Context context, String number, String countryCode) {
        super(context);
        this.number = number;
        this.countryCode = countryCode;
    }

    public BackendResultAltNumVerifMethod load() {
        BackendClient backendClient = BackendClient.getInstance(getContext());
        // Argument order differs from the constructor: the token comes first, then countryCode,
        // then number.
        return backendClient.checkAltVerificationMethod(AppPrefs.getAuthToken(getContext()), countryCode, number);
    }

    /** Load the data */
    @Override
    public Object loadResult() {
        // Returns the typed result of load() unchanged, so callers of loadResult must cast it
        // back.
        return load();
    }

}
