package com.raldenix.android.cheapCalls.adapter;

import android.content.Context;
import android.util.Log;

import com.raldenix.android.cheapCalls.R;
import com.raldenix.android.cheapCalls.backend.BackendErrorCode;
import com.raldenix.android.cheapCalls.backend.BackendResultCall;
import com.raldenix.android.cheapCalls.backend.BackendResultCallback;
import com.raldenix.android.cheapCalls.backend.BackendResultCallthru;
import com.raldenix.android.cheapCalls.backend.CallRequest;
import com.raldenix.android.cheapCalls.background.BackendClient;
import com.raldenix.android.cheapCalls.support.NetworkStatus;
import com.raldenix.android.cheapCalls.support.NetworkUtils;

/**
 * Loads the result of a call request.
 */
public class CallRequestLoader extends CachingLoader {

    //============================= MEMBER VARIABLES =====================================
    
    private CallRequest config;

    //========================== CONSTRUCTORS ====================================

    /**
     * Instantiate a Loader for a call request.
     *
     * @param context
     * @param config Call request to send.
     */
    public CallRequestLoader(Context context, CallRequest config) {
        super(context);
        this.config = config;
    }

    //==================================== OVERRIDDEN METHODS ================================

    /**
     * Pass the call request to the server if the network can be used,
     * otherwise return a failed result.
     */
    @Override
    public Object load() {
        // The network counts as usable only for NETWORK_OK, or for FOREIGN_NETWORK when config
        // accepts roaming. A null status counts as unusable.
        BackendResultCall result;
        NetworkStatus status = checkNetwork();
        if(status == null || !(status.equals(NetworkStatus.NETWORK_OK) || 
                        (status.equals(NetworkStatus.FOREIGN_NETWORK) && config.isAcceptedRoaming()) ) ) {
            // The failed result has the same type a sent request would return: callback or
            // callthru, chosen by isCallback.
            if(config.isCallback()) {
                result = new BackendResultCallback();
            }
            else {
                result = new BackendResultCallthru();
            }
            result.setSuccess(false);
            // Roaming gets its own error code and message. Every other refusal, including a null
            // status, is reported as ERROR with the no-network text.
            if(status != null && status.equals(NetworkStatus.FOREIGN_NETWORK)) {
                result.setErrorCode(BackendErrorCode.ROAMING);
                result.setMessage(getContext().getString(R.string.network_error_roaming));
            }
            else {
                result.setErrorCode(BackendErrorCode.ERROR);
                result.setMessage(getContext().getString(R.string.network_error_no_network));
            }
        }
        else {
            BackendClient backendClient = BackendClient.getInstance(getContext());
            if(this.config.isCallback()) {
                // Callback requests send the dry-run flag, price timestamp, callback number,
                // submitted number and token. Direct calls send only the submitted number and
                // token.
                result = backendClient.callNumber(this.config.isDryRun(), this.config.getPriceTimestamp(), this.config.getCallbackNumber(), this.config.getSubmittedNumber(), this.config.getAuthToken());
            }
            else {
                result = backendClient.callNumberDirect(this.config.getSubmittedNumber(), this.config.getAuthToken());
            }
        }
        return result;
    }

    //============================= PRIVATE METHODS ==================================

    /**
     * Make a best effort to get the network status.
     * @return Network status at the time of the call.
     */
    private NetworkStatus checkNetwork() {
        NetworkStatus result;
        try {
            // Any exception from the status lookup is logged and turned into NO_NETWORK, so load
            // never has to catch it.
            result = NetworkUtils.getNetworkStatus(getContext());
        }
        catch(Exception e) {
            Log.e("CHEAP_CALLS", "No network available. " + e.getMessage());
            result = NetworkStatus.NO_NETWORK;
        }
        return result;
    }
}
