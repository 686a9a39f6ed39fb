/*
 * Asks the backend for the account's verification state using the stored auth token. When the
 * request succeeds but the email or the phone number is unverified, it sends an ordered
 * VERIFICATION_REQUIRED broadcast carrying both flags. Only receivers holding the app's broadcast
 * permission get it. A failed request sends nothing.
 */
package com.raldenix.android.cheapCalls.background;

import android.content.Intent;

import com.commonsware.cwac.wakeful.WakefulIntentService;
import com.raldenix.android.cheapCalls.backend.BackendResultVerificationStatus;
import com.raldenix.android.cheapCalls.support.AppPrefs;

public class CheckVerificationStatusService extends WakefulIntentService {

    public CheckVerificationStatusService() {
        super("CheckVerificationStatusService");
    }

    @Override
    protected void doWakefulWork(Intent intent) {
        String token = AppPrefs.getAuthToken(this);

        BackendClient client = BackendClient.getInstance(this);
        BackendResultVerificationStatus result = client.getVerificationStatus(token);

        if(result.isSuccess()){
            if((! result.isEmailVerified()) || (! result.isNumberVerified())) {
                Intent broadcast = new Intent(
                        "com.raldenix.android.cheapCalls.action.VERIFICATION_REQUIRED");
                broadcast.putExtra("email_verified", result.isEmailVerified());
                broadcast.putExtra("number_verified", result.isNumberVerified());
                sendOrderedBroadcast(broadcast, "com.raldenix.android.cheapCalls.RECEIVE_CHEAPCALLS_BROADCAST");
            }
        }
    }
}
