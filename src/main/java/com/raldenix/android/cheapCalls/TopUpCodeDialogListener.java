/*
 * Submits a prepaid code: the dialog's button hides the keyboard, shows the progress dialog and
 * starts a new TopUpTask with the auth token and the typed code.
 */
package com.raldenix.android.cheapCalls;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.raldenix.android.cheapCalls.support.AppPrefs;
import com.raldenix.android.cheapCalls.support.CallUtils;

/**
 * Sends the prepaid code entered in the dialog to the backend through TopUpTask.
 */
class TopUpCodeDialogListener implements DialogInterface.OnClickListener {
    final TopUpActivity activity;
    final EditText codeInput;
    final Context context;
    final Activity owner;

    TopUpCodeDialogListener(TopUpActivity activity, EditText codeInput, Context context, Activity owner) {
        this.activity = activity;
        this.codeInput = codeInput;
        this.context = context;
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        CallUtils.hideKeyboard(owner, codeInput);
        // showPurchaseResult dismisses the progress dialog when the backend has answered.
        activity.progressDialog.show();
        // A new task is made on each click, because an AsyncTask runs only once; it is kept in
        // purchaseManager on the activity.
        activity.purchaseManager = new TopUpTask(activity);
        // The code is sent as typed, whether it is empty or not.
        activity.purchaseManager.execute(AppPrefs.getAuthToken(context), codeInput.getText().toString());
    }
}
