package com.raldenix.android.cheapCalls.adapter;

import android.content.Context;

import com.raldenix.android.cheapCalls.backend.BackendResultRegister;
import com.raldenix.android.cheapCalls.background.BackendClient;
import com.raldenix.android.commons.loader.BaseLoader;

/**
 * Registration Loader.
 */
public class TopUpLoader extends BaseLoader {

    //========================== CONSTRUCTORS ====================================

    private String amount;
    private String currency;

    /**
     * Instantiate a Loader.
     *
     * @param context
     */
    public TopUpLoader(Context context, String amount, String currency) {
        super(context);
        this.amount = amount;
        this.currency = currency;
    }

    /**
     * No auth token is read from AppPrefs. The amount and currency go to register as given.
     */
    public BackendResultRegister load() {
        BackendClient backendClient = BackendClient.getInstance(getContext());
        BackendResultRegister result = backendClient.register(amount, currency);
        // A second backend call runs only when the result exists and isSuccess is true. It uses
        // the auth value returned by registration.
        if(result != null && result.isSuccess()) {
            result.setPostRegistrationMessage(BackendClient.getInstance(getContext()).getPostRegistrationMessage(result.getAuth()));
        }
        return result;
    }

    /** Load the data */
    @Override
    public Object loadResult() {
        return load();
    }

}
