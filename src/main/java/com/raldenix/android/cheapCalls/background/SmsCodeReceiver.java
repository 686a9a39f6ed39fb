/*
 * Watches incoming SMS for its owning VerificationTask, but only while that task's awaitingCode
 * flag is set. Each PDU's message body goes to the owner's code extractor. The first non-empty
 * code clears the flag, shows the verifying progress state, starts the owner's verify task and
 * aborts the broadcast so later receivers don't get it.
 */
package com.raldenix.android.cheapCalls.background;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsMessage;
import android.text.TextUtils;

import com.raldenix.android.cheapCalls.R;

class SmsCodeReceiver extends BroadcastReceiver {
    final VerificationTask owner;

    SmsCodeReceiver(VerificationTask owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getExtras() != null && owner.awaitingCode) {


            // The "pdus" extra holds one byte array per message part, and each part is parsed and
            // searched separately.
            Object[] pdus = (Object[]) intent.getExtras().get("pdus");

            for (Object pdu : pdus) {
                byte[] data = (byte[]) pdu;
                String message = SmsMessage.createFromPdu(data).getMessageBody();
                String code = owner.extractVerificationCode(message);
                if(!TextUtils.isEmpty(code)){
                    // Clearing the flag first makes any later SMS broadcast skip processing while
                    // the code is being verified.
                    owner.awaitingCode = false;
                    owner.notifier.showVerificationResult(2, context.getString(R.string.number_verification_verify_dialog_progress_title), context.getString(R.string.number_verification_verify_dialog_progress_message));
                    owner.startVerifyTask(code);
                    abortBroadcast();
                    break;
                }
            }
        }
    }
}
