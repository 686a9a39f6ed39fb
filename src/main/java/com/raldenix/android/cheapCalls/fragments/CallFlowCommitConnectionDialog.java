/*
 * Builds the confirmation dialog for a call about to be connected. It shows the per-minute rate,
 * the minutes taken from a pack, an optional per-call charge, any backend message, and in callback
 * mode the number that will be called back. newInstance stores every display value and the whole
 * BackendResultCall in the fragment arguments. onCreateDialog rebuilds the view from those
 * arguments alone, so a recreated dialog shows the same content. showDialog shows the dialog under
 * a random tag and returns that tag.
 */
package com.raldenix.android.cheapCalls.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.raldenix.android.cheapCalls.R;
import com.raldenix.android.cheapCalls.backend.BackendResultCall;
import com.raldenix.android.cheapCalls.support.CallUtils;
import com.raldenix.android.commons.fragments.SimplePositiveNegativeDialog;

import java.util.UUID;

public class CallFlowCommitConnectionDialog extends SimplePositiveNegativeDialog {

    public static CallFlowCommitConnectionDialog newInstance(int reqId,
                                                      int iconId,
                                                      String title,
                                                      String posBtnText,
                                                      String negBtnText,
                                                      boolean showNegBtn,
                                                      boolean isCallback,
                                                             BackendResultCall callReqRes) {
        final CallFlowCommitConnectionDialog d = new CallFlowCommitConnectionDialog();
        // message is always null here, so the only message text the dialog shows is the call
        // result's own message, read in onCreateDialog.
        final String message=null;
        final Bundle args = buildArgs(null, reqId, iconId, title, message, posBtnText, negBtnText, showNegBtn, false, null);
        args.putInt("ICON_RES_ID", iconId);
        args.putString("TITLE", title);
        args.putString("MESSAGE", message);
        args.putString("POS_BTN_MSG", posBtnText);
        args.putString("NEG_BTN_MSG", negBtnText);
        args.putBoolean("SHOW_NEG_BTN", showNegBtn);
        // Read back in onCreateDialog to choose the callback wording and to show the callback
        // number.
        args.putBoolean("ARGS_IS_CALLBACK", isCallback);
        // Stored in the arguments so it survives recreation. onCreateDialog() reads it back and dereferences it
        // without a null check.
        args.putSerializable("ARGS_CALL_REQ_RES", callReqRes);

        d.setArguments(args);
        return d;
    }

    public static String showDialog(int reqId,
                                      FragmentActivity fa,
                                      int iconId,
                                      String title,
                                      String posBtnText,
                                      String negBtnText,
                                      boolean showNegBtn,
                                      boolean isCallback,
                                      BackendResultCall callReqRes) {
        final CallFlowCommitConnectionDialog d = newInstance(reqId, iconId, title, posBtnText, negBtnText, showNegBtn, isCallback, callReqRes);
        // Each call gets a new random tag, so dialogs shown one after another never share a tag;
        // the tag is returned to the caller.
        final String tag=UUID.randomUUID().toString();
        d.show(fa.getSupportFragmentManager(), tag);
        return tag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder builder = createDefaultBuilder();
        final boolean isCallback = getArguments().getBoolean("ARGS_IS_CALLBACK");
        BackendResultCall callReqRes = (BackendResultCall) getArguments().getSerializable("ARGS_CALL_REQ_RES");
        final String message = callReqRes.getMessage();

        final LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
        View checkboxDialog = inflater.inflate(R.layout.message_checkbox_dialog, null);

        TextView rateTextView = (TextView)checkboxDialog.findViewById(R.id.rate_dialog);
        String rateCall =  callReqRes.getPriceCallDisplayValue();
        String rateMinute =  callReqRes.getPriceMinuteDisplayValue();

        String ticketMinutes = callReqRes.getMinuteFromPackValue();

        // Callback mode uses its own per-minute wording. The pack-minutes text below uses the same
        // format string in both modes.
        String minuteRate = (isCallback==false)? String.format(getString(R.string.dialog_rate_minute), rateMinute)
                : String.format(getString(R.string.dialog_rate_minute_callback), rateMinute) ;

        String ticketRate = (isCallback==false)? String.format(getString(R.string.dialog_rate_minute_pack), ticketMinutes)
                : String.format(getString(R.string.dialog_rate_minute_pack), ticketMinutes) ;

        // A null or empty per-call price gives an empty string, so dialog_rate receives nothing
        // for its third part. A price of '0.10' instead fills dialog_rate_call with '0.10'.
        String callRate = (rateCall==null || rateCall.equals("")) ? "" : String.format(getString(R.string.dialog_rate_call), rateCall);
        // The three parts are passed in the order minute rate, pack minutes, per-call charge.
        rateTextView.setText(String.format(getString(R.string.dialog_rate), minuteRate, ticketRate, callRate));

        if(isCallback == true) {
            TextView callbackTextView = (TextView)checkboxDialog.findViewById(R.id.callback_number);
            String number = CallUtils.getCustomCallbackNumber(getActivity());
            // A custom callback number from CallUtils is shown as it is. When that is null or
            // empty, '+' is put before the verified number, so '491701234' shows as '+491701234'.
            callbackTextView.setText(String.format(getString(R.string.dialog_callback_info),TextUtils.isEmpty(number)? "+" + callReqRes.getVerifiedNumber() : number));
            callbackTextView.setVisibility(View.VISIBLE);
        }

        // Only a non-empty backend message is made visible; otherwise its view keeps the
        // visibility set in the layout.
        if (message != null && !message.equals("")) {
            TextView messageTextView = (TextView)checkboxDialog.findViewById(R.id.info_message);
            messageTextView.setText(message);
            messageTextView.setVisibility(View.VISIBLE);
        }

        builder.setView(checkboxDialog);

        return builder.create();
    }
}
