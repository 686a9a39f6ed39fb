/*
 * Intercepts outgoing calls and phone-state broadcasts to decide whether a dialled number is
 * rerouted into the app's own Call activity, and records in AppPrefs whether the current call came
 * from the app. onReceive stores the context and intent in fields, then dispatches to
 * handleOutgoingCall or handlePhoneState, which both read those fields. A static memory of the
 * last dialled number and URI, filled by rememberDialedNumber, lets an outgoing call without an
 * original URI reuse the URI and fragment of the same number dialled within the last 30 seconds.
 * When the phone returns to idle after a call marked as the app's, the origin is reset and the
 * call activity is reopened.
 */
package com.raldenix.android.cheapCalls.background;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.raldenix.android.cheapCalls.Call;
import com.raldenix.android.cheapCalls.fragments.CallLogFragment;
import com.raldenix.android.cheapCalls.support.AppPrefs;
import com.raldenix.android.cheapCalls.support.CallUtils;
import com.raldenix.android.cheapCalls.support.PhoneNumbers;
import com.raldenix.android.cheapCalls.support.Session;

public class CallReceiver extends BroadcastReceiver {
    /**
     * Static so that values set through rememberDialedNumber are visible to whichever receiver
     * instance handles the next broadcast.
     */
    private static String lastNumber = null;
    private static long lastCallTime = 0;
    private static Uri lastUri = null;
    private Intent intent;
    private Context context;

    private void handlePhoneState() {
        String action = intent.getStringExtra( TelephonyManager.EXTRA_STATE );
        // The origin is read before any state change below, so the idle check compares against the
        // origin set while ringing or dialling.
        CallType lastCall = getCallType();

        if (action.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
            // Going idle clears the remembered number and URI, so a later call cannot reuse them.
            rememberDialedNumber(null, null);
        }

        // Only a return to idle after a CHEAP_CALLS_CALL resets the origin, sets the first-call
        // dialog flag and reopens the call activity; other idle transitions stop after clearing
        // the memory.
        if(action.equals( TelephonyManager.EXTRA_STATE_IDLE ) && lastCall.equals(CallType.CHEAP_CALLS_CALL)){
            setCallType(context, CallType.OTHER_CALL);
            CallLogFragment.showFirstCallDialog = true;
            CallUtils.startCallActivity(context);
        }else if(action.equals(TelephonyManager.EXTRA_STATE_RINGING)){
            // While ringing, an incoming number equal to the stored callback source number marks
            // the call as the app's; a null or empty source number, or any other incoming number,
            // marks it OTHER_CALL.
            String srcNumber = AppPrefs.getCallbackSrcNumber(context);

            String incomingNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
            if(srcNumber != null && ! srcNumber.equals("")){
                if(incomingNumber != null && incomingNumber.equals(srcNumber)){
                    setCallType(context, CallType.CHEAP_CALLS_CALL);
                }else{
                    setCallType(context, CallType.OTHER_CALL);
                }
            }else{
                setCallType(context, CallType.OTHER_CALL);
            }
        }
    }

    private void storeContextAndIntent(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
    }
    public static void setCallType(Context context, CallType type){
        AppPrefs.setLastCallOrigin(context, type);
    }

    public static void rememberDialedNumber(String number, Uri uri) {
        CallReceiver.lastNumber = number;
        CallReceiver.lastUri = uri;
        // The time is stamped even when nulls are passed, so clearing also restarts the 30-second
        // window.
        lastCallTime = System.currentTimeMillis();
    }

    private boolean isRecentCheapNumber(String number) {
        // Needs an exact string match within 30000 ms; a number remembered at time t matches again
        // at t+29 s but not at t+31 s.
        return lastNumber != null && number != null && lastNumber.equals(number) && System.currentTimeMillis() - lastCallTime <= 30000L;
    }

    private CallType getCallType(){
        String type = AppPrefs.getLastCallOrigin(context);
        // valueOf requires the stored string to match a CallType constant name exactly.
        return CallType.valueOf(type);
    }

    /**
     * Returns the URI fragment, or null when the URI has none or parsing throws, in which case the
     * URI is logged.
     */
    private String extractFragment(final String original) {
        String fragment = null;
        try {
            final Uri uri = Uri.parse(original);
            fragment = uri.getFragment();
        }
        catch (final Exception e) {
            Log.e("CHEAP_CALLS", "Original phone uri could not be parsed. URI="+original);
        }
        return fragment;
    }

    private void handleOutgoingCall() {
        // Outgoing calls are left untouched when background mode is off or no session token is
        // stored.
        if (!AppPrefs.isBackgroundEnabled(context)) return;
        if (Session.isTokenEmpty(context)) return;

        String numberOrig = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);

        String original = intent.getStringExtra("android.phone.extra.ORIGINAL_URI");
        // Without the original-URI extra, the remembered URI is used for a recently dialled
        // matching number; otherwise a plain "tel:" URI is built from the dialled number, which
        // has no fragment.
        if (original == null) {
            if (isRecentCheapNumber(numberOrig)) {
                original = lastUri.toString();
            }
            else {
                original = "tel:"+numberOrig;
            }
        }

        String fragment = extractFragment(original);
        if (fragment == null && isRecentCheapNumber(numberOrig)) {
            fragment = lastUri.getFragment();
        }

        // getResultData gives the number as it currently stands in the ordered broadcast; its
        // normalized form is what is checked and called below.
        String numberWorking = getResultData();
        String number = PhoneNumbers.normalizeNumber(numberWorking);


        // URI fragment markers select the call type
        if (fragment != null && (fragment.contains("1118000") || fragment.contains("2118000"))) {
            // The two markers are tested independently, so if both appear the second branch runs
            // last and OTHER_CALL is what stays stored.
            if (fragment.contains("1118000")) {
                setCallType(context, CallType.CHEAP_CALLS_CALL);
                if (PhoneNumbers.hasCallingMarker(numberWorking)) {
                    setResultData(PhoneNumbers.stripCallingMarker(numberWorking));
                }
            }

            if (fragment.contains("2118000")) {
                setCallType(context, CallType.OTHER_CALL);
                if (PhoneNumbers.hasCallingMarker(numberWorking)) {
                    setResultData(PhoneNumbers.stripCallingMarker(numberWorking));
                }
            }
        }
        else if (original != null) {
            boolean nationalCalls = AppPrefs.isBackgroundNationalCalls(context);
            String country = CallUtils.getCountry(context);
            // A number that passes canCallNumber for the country and national-call setting has its
            // system call cancelled by nulling the result data and aborting the ordered broadcast,
            // then is placed through the Call activity; any other number proceeds normally as
            // OTHER_CALL.
            if (PhoneNumbers.canCallNumber(context, country, number, nationalCalls)) {
                setResultData(null);
                abortBroadcast();
                startCall(number);
            }
            else {
                setCallType(context, CallType.OTHER_CALL);
            }
        }
        else {
            setCallType(context, CallType.OTHER_CALL);
            ToggleBackgroundService.disable(context);
        }
    }

    private void startCall(String number) {
        Intent i = new Intent(context, Call.class);
        // NEW_TASK is required because the activity is started from a receiver context rather than
        // from an activity.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("EXTRA_NUMBER_TO_CALL", number);
        i.putExtra("CALL_BACKGROUND", true);

        context.startActivity(i);
    }



    @Override
    public void onReceive(Context context, Intent intent) {
        // The fields are set first because both handlers read context and intent from them instead
        // of taking parameters.
        storeContextAndIntent(context, intent);

        if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
            handleOutgoingCall();
        }

        if(intent.getAction().equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)){
            handlePhoneState();
        }
    }
}
