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

    private String username;
    private String password;

    /**
     * Instantiate a Loader.
     *
     * @param context
     */
    public TopUpLoader(Context context, String username, String password) {
        super(context);
        this.username = username;
        this.password = password;
    }

    /**
     * No auth token is read from AppPrefs. The username and password go to register as given.
     */
    public BackendResultRegister load() {
        BackendClient backendClient = BackendClient.getInstance(getContext());
        BackendResultRegister result = backendClient.register(username, password);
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
