/*
 * Drives phone number verification by SMS as an AsyncTask. onPreExecute registers an
 * SmsCodeReceiver and starts a ContactLookupTask with the prefix-plus-suffix number. A successful
 * handleSendResult arms awaitingCode. The background loop then counts down for about three
 * minutes, publishing the remaining seconds while a code is awaited, until a received code starts
 * a NumberLookupTask whose outcome goes to handleVerifyResult, or the countdown runs out. The
 * awaitingCode and finished flags are shared by the UI-thread callbacks, the receiver and the
 * background loop, and finished ends the loop early; onPostExecute unregisters the receiver.
 */
package com.raldenix.android.cheapCalls.background;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.widget.Toast;

import com.raldenix.android.cheapCalls.R;
import com.raldenix.android.cheapCalls.backend.BackendResult;
import com.raldenix.android.cheapCalls.support.AppPrefs;
import com.raldenix.android.cheapCalls.support.NotificationHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

@TargetApi(Build.VERSION_CODES.CUPCAKE)
public class VerificationTask extends android.os.AsyncTask {
    /**
     * Package-private so SmsCodeReceiver can read and update them.
     */
    NotificationHelper notifier;
    Context context;
    private BroadcastReceiver smsReceiver;
    private ContactLookupTask registerTask;
    private NumberLookupTask verifyTask;
    boolean awaitingCode = false;
    private String phonePrefix;
    private String phoneSuffix;
    private boolean finished = false;

    public VerificationTask(Context context, String phoneSuffix, String phonePrefix) {
        smsReceiver = new SmsCodeReceiver(this);
        notifier = new NotificationHelper(context);
        this.context = context;
        this.phonePrefix = phonePrefix;
        this.phoneSuffix = phoneSuffix;
    }

    String extractVerificationCode(String body){
        final String REGEX = "(ccCode://)([A-Za-z0-9]+)";
        final Pattern p = Pattern.compile(REGEX);
        final Matcher m = p.matcher(body);

        if (m.find()) {
            return m.group(2);
        } else {
            return null;
        }
    }

    private void registerSmsReceiver(){
        IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        // Requiring BROADCAST_SMS limits deliveries to senders holding that permission.
        context.registerReceiver(smsReceiver, filter, android.Manifest.permission.BROADCAST_SMS, null);
    }
    void handleSendResult(BackendResult result){

        // Success arms the code wait and keeps the loop running; failure ends the loop and records
        // the failure in AppPrefs. A null context does nothing in either branch.
        if(this.context != null && result.isSuccess()){
            if (! result.getMessage().equals("")) {
                Toast.makeText(context, result.getMessage(), Toast.LENGTH_LONG).show();
            }
            awaitingCode = true;

            finished = false;
            notifier.showVerificationResult(1,
                    context.getString(R.string.number_verification_sms_sended_title),
                    result.getMessage());
        }else if(this.context != null){
            notifier.showVerificationResult(1,
                    context.getString(R.string.number_verification_sms_sended_failed_title),
                    result.getMessage());

            if (! result.getMessage().equals("")) {
                Toast.makeText(context, result.getMessage(), Toast.LENGTH_LONG).show();
            }

            finished = true;
            awaitingCode = false;
            AppPrefs.setSmsVerificationFailed(context, true);
        }
    }

    void handleVerifyResult(BackendResult result){

        if(result.isSuccess()) {
            if (this.context != null) {
                if (!result.getMessage().equals("")) {
                    Toast.makeText(this.context, result.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
            awaitingCode = false;
            finished = true;

            notifier.showVerificationResult(2, context.getString(R.string.number_verification_success_title), context.getString(R.string.number_verification_success));
            AppPrefs.setSmsVerificationFailed(context, false);

        }else {
            AppPrefs.setSmsVerificationFailed(context, true);
            notifier.showVerificationResult(0, context.getString(R.string.number_verification_text_message_failed_title), context.getString(R.string.number_verification_text_message_failed));
        }
    }

    void startVerifyTask(String code) {
        // Setting finished here stops the countdown loop as soon as a code is submitted, normally
        // before the timeout notice.
        finished = true;
        // A new lookup task is made only when none exists or the previous one is done; a task that
        // is still running is neither replaced nor started again.
        if(verifyTask == null || verifyTask.isDone()){
            verifyTask = new NumberLookupTask(this);
        }

        if(! verifyTask.isStarted()  && ! verifyTask.isDone()) {
            verifyTask.execute(new String[]{code});
        }
    }

    protected Void waitForCode(Integer... params) {
        // 180 seconds; the loop runs while timeout >= 0, so up to 181 one-second sleeps,
        // publishing progress only while a code is awaited.
        int timeout = 60*3; //3min
        while (timeout >= 0 && !finished) {
            try {
                Thread.sleep(1000);
                if(awaitingCode){
                    publishProgress(new Integer[]{timeout});
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            timeout--;
        }

        // A full countdown leaves timeout at -1 and shows the notice; an early exit through
        // finished with timeout above 0 shows nothing.
        if(timeout <= 0){
            notifier.showVerificationResult(0, context.getString(R.string.number_verification_timeout_title), context.getString(R.string.number_verification_timeout_text));
        }
        return null;
    }


    protected void unregisterSmsReceiver(Void result) {
        context.unregisterReceiver(smsReceiver);
        // Clearing the flag here stops any later countdown updates and SMS handling for this task.
        awaitingCode = false;
    }
    protected void updateCountdown(Integer... countdown) {
        int progress = countdown[0];
        notifier.updateVerificationCountdown(progress);
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return waitForCode((Integer[]) objects);
    }

    @Override
    protected void onPostExecute(Object o) {
        unregisterSmsReceiver((Void) o);
    }

    @Override
    protected void onPreExecute() {
        registerSmsReceiver();
        String number = phonePrefix+phoneSuffix;
        // The registration task follows the same rule as the verify task: created lazily, and
        // executed only when not yet started or done.
        if(registerTask == null || registerTask.isDone()){
            registerTask = new ContactLookupTask(this);
        }

        if(! registerTask.isStarted() && ! registerTask.isDone()){
            registerTask.execute(new String[]{number});
        }

        notifier.showVerificationProgress();
    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        updateCountdown((Integer[]) values);
    }
}
