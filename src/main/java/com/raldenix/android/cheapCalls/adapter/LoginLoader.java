/*
 * Sends a login with the username and password given at construction and returns the backend's
 * login result; no stored auth token is read.
 */
package com.raldenix.android.cheapCalls.adapter;

import android.content.Context;

import com.raldenix.android.cheapCalls.backend.BackendResultLogin;
import com.raldenix.android.cheapCalls.background.BackendClient;
import com.raldenix.android.commons.loader.BaseLoader;

public class LoginLoader extends BaseLoader {

    //========================== CONSTRUCTORS ====================================

    private String username;
    private String password;
    
    public LoginLoader(Context context, String username, String password) {
        super(context);
        this.username = username;
        this.password = password;
    }

    public BackendResultLogin load() {
        BackendClient backendClient = BackendClient.getInstance(getContext());
        // The credentials are passed exactly as held, with no trimming or empty check in this
        // class.
        return backendClient.login(this.username, this.password);
    }

    /** Load the data */
    @Override
    public Object loadResult() {
        return load();
    }

}
