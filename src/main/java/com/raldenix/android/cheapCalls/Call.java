/*
 * Runs the call flow for one number and then finishes. onCreate builds a CallFlowState from the
 * intent, or restores it together with the last BackendResultCall after recreation, and starts
 * requestPrice once. The loader result comes back in onResult, which shows an error dialog through
 * showError, shows the commit dialog or goes straight to commitCall. Dialog buttons come back
 * through onPositive, which can repeat requestPrice with roaming accepted or callback mode
 * switched on. Call-through ends by dialling, and callback ends once requestCallback's result is
 * stored; every negative, cancelled or unhandled dialog finishes the screen.
 */
package com.raldenix.android.cheapCalls;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.Toast;

import com.raldenix.android.cheapCalls.adapter.CallRequestLoader;
import com.raldenix.android.cheapCalls.backend.BackendErrorCode;
import com.raldenix.android.cheapCalls.backend.BackendResultCall;
import com.raldenix.android.cheapCalls.backend.BackendResultCallback;
import com.raldenix.android.cheapCalls.backend.BackendResultCallthru;
import com.raldenix.android.cheapCalls.backend.CallFlowState;
import com.raldenix.android.cheapCalls.backend.CallRequest;
import com.raldenix.android.cheapCalls.fragments.CallFlowCommitConnectionDialog;
import com.raldenix.android.cheapCalls.framework.BaseFragmentActivity;
import com.raldenix.android.cheapCalls.support.AnalyticsTracker;
import com.raldenix.android.cheapCalls.support.AppPrefs;
import com.raldenix.android.cheapCalls.support.CallUtils;
import com.raldenix.android.cheapCalls.support.CheapCallsDatabase;
import com.raldenix.android.cheapCalls.support.PhoneNumbers;
import com.raldenix.android.cheapCalls.support.Session;
import com.raldenix.android.commons.fragments.OnAsyncTaskLoaderResultReceived;
import com.raldenix.android.commons.fragments.ProgressAsyncTaskLoaderDialog;
import com.raldenix.android.commons.fragments.SimpleDialogResultListener;
import com.raldenix.android.commons.fragments.SimplePositiveNegativeDialog;

/**
 * Places one call through the backend. In call-through mode /api/call gives the number to dial;
 * in callback mode a dry run quotes the price and the confirmed request makes the backend call
 * back. The screen shows only dialogs and finishes when the attempt is over.
 */
public class Call extends BaseFragmentActivity implements SimpleDialogResultListener, OnAsyncTaskLoaderResultReceived {

	/**
	 * Bundle keys; state and callResult are saved together so that a recreated screen keeps the
	 * flow where it was.
	 */
	private static final String KEY_STATE = "CALL_FLOW_STATE";
	private static final String KEY_RESULT = "CALL_RESULT";

	/** Loader: call-through request or callback dry run */
	private static final int REQUEST_PRICE = 0;
	/** Loader: the confirmed callback request */
	private static final int REQUEST_CALLBACK = 1;
	private static final int DIALOG_COMMIT = 2;
	private static final int DIALOG_ERROR = 3;
	private static final int DIALOG_ROAMING = 4;
	private static final int DIALOG_CALLBACK_ONLY = 5;
	private static final int DIALOG_VERIFICATION = 6;

	/**
	 * Holds the numbers, the mode flags and the started flag; it survives recreation through
	 * onSaveInstanceState.
	 */
	private CallFlowState state;
	/** The last reply of /api/call: price, poll and the number to dial */
	private BackendResultCall callResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a session the base class has already opened Start.
		if (isFinishing()) {
			return;
		}
		if (savedInstanceState != null) {
			state = (CallFlowState) savedInstanceState.getSerializable(KEY_STATE);
			callResult = (BackendResultCall) savedInstanceState.getSerializable(KEY_RESULT);
		}
		if (state == null) {
			state = readState(getIntent());
		}
		// The started flag is saved with the state, so after a rotation the restored state skips
		// this step and the price request is not sent a second time.
		if (!state.isCallFlowStarted()) {
			state.setCallFlowStarted(true);
			requestPrice();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable(KEY_STATE, state);
		outState.putSerializable(KEY_RESULT, callResult);
	}

	private CallFlowState readState(Intent intent) {
		CallFlowState s = new CallFlowState();
		// The number is kept twice: as passed, for display in the commit dialog, and normalised,
		// for every backend request.
		String number = intent.getStringExtra("EXTRA_NUMBER_TO_CALL");
		s.setNotFormattedNumber(number);
		s.setSubmittedNumber(PhoneNumbers.normalizeNumber(number));
		s.setContactLookupKey(intent.getStringExtra("CONTACT_LOOKUP_KEY"));
		s.setBackgroundCall(intent.getBooleanExtra("CALL_BACKGROUND", false));
		s.setShortcutCall(intent.getBooleanExtra("CALL_SHORTCUT", false));
		// The mode is read from the preferences once here; within this class only
		// DIALOG_CALLBACK_ONLY changes it during the flow.
		s.setCallback(AppPrefs.isCallbackMode(this));
		return s;
	}

	/**
	 * Call-through asks for the number to dial, callback for a price quote (dry run).
	 */
	private void requestPrice() {
		CallRequest request;
		if (state.isCallback()) {
			// true marks the dry run and no timestamp is sent yet; requestCallback later passes
			// false and the stored timestamp.
			request = CallRequest.createCallbackRequest(true, null, CallUtils.getCustomCallbackNumber(this),
					state.getSubmittedNumber(), Session.getToken(this), state.isAcceptedRoaming());
		}
		else {
			request = CallRequest.createCallthruRequest(state.getSubmittedNumber(), Session.getToken(this), state.isAcceptedRoaming());
		}
		ProgressAsyncTaskLoaderDialog.show(this, REQUEST_PRICE, getString(R.string.call_progress_title),
				getString(R.string.call_progress_price), new CallRequestLoader(this, request), true);
	}

	/**
	 * The real callback request carries the time of the quoted price.
	 */
	private void requestCallback() {
		CallRequest request = CallRequest.createCallbackRequest(false, state.getGotNumberTimestamp(), CallUtils.getCustomCallbackNumber(this),
				state.getSubmittedNumber(), Session.getToken(this), state.isAcceptedRoaming());
		ProgressAsyncTaskLoaderDialog.show(this, REQUEST_CALLBACK, getString(R.string.call_progress_title),
				getString(R.string.call_progress_callback), new CallRequestLoader(this, request), true);
	}

	@Override
	public void onResult(int dialogId, ProgressDialog dialog, Object result) {
		// Kept in a field because logCall later reads its poll and onSaveInstanceState stores it.
		callResult = (BackendResultCall) result;
		// Errors are checked before the request id, so both loaders share one error path through
		// showError.
		if (!callResult.isSuccess()) {
			showError(callResult);
		}
		else if (dialogId == REQUEST_CALLBACK) {
			// The backend calls from this number; CallReceiver recognises it when it rings.
			AppPrefs.setCallbackSrcNumber(this, ((BackendResultCallback) callResult).getCallbackSourceNumber());
			logCall();
			Toast.makeText(this, getString(R.string.call_callback_requested), Toast.LENGTH_LONG).show();
			finish();
		}
		else {
			// The price step succeeded: the verified number and timestamp are stored for
			// requestCallback, and in call-through mode so is the number for commitCall; the cast
			// to BackendResultCallthru is reached only when callback is off.
			state.setVerifiedNumber(callResult.getVerifiedNumber());
			state.setGotNumberTimestamp(callResult.getTimestamp());
			if (!state.isCallback()) {
				state.setNumberToCall(((BackendResultCallthru) callResult).getNumberToCall());
			}
			// Once the rate dialog is turned off through its checkbox, the call is committed
			// without asking.
			if (AppPrefs.isShowRate(this)) {
				CallFlowCommitConnectionDialog.showDialog(DIALOG_COMMIT, this, R.drawable.ic_dialog_cheapcalls,
						state.getNotFormattedNumber(), getString(R.string.call_commit_positive), getString(R.string.dialog_negative),
						true, state.isCallback(), callResult);
			}
			else {
				commitCall();
			}
		}
	}

	private void showError(BackendResultCall result) {
		BackendErrorCode code = result.getErrorCode();
		// An unauthenticated result logs out before any error code is looked at.
		if (!result.isAuthenticated()) {
			Session.logoutWithRedirect(this);
			finish();
		}
		else if (code == BackendErrorCode.ROAMING) {
			// Roaming, callback-only and verification errors each get a dialog whose positive
			// button onPositive handles; warnings and all other errors share DIALOG_ERROR, whose
			// only button finishes the screen through the default branch.
			SimplePositiveNegativeDialog.show(DIALOG_ROAMING, this, android.R.drawable.ic_dialog_alert, getString(R.string.dialog_info_title),
					result.getMessage(), getString(R.string.call_roaming_accept), getString(R.string.dialog_negative), true);
		}
		else if (code == BackendErrorCode.CALLBACK_ONLY) {
			SimplePositiveNegativeDialog.show(DIALOG_CALLBACK_ONLY, this, android.R.drawable.ic_dialog_info, getString(R.string.dialog_info_title),
					result.getMessage(), getString(R.string.call_callback_only_accept), getString(R.string.dialog_negative), true);
		}
		else if (code == BackendErrorCode.NUMBER_VERIFICATION_REQUIRED) {
			SimplePositiveNegativeDialog.show(DIALOG_VERIFICATION, this, android.R.drawable.ic_dialog_info, getString(R.string.dialog_info_title),
					result.getMessage(), getString(R.string.call_verify_accept), getString(R.string.dialog_negative), true);
		}
		else if (code == BackendErrorCode.WARNING) {
			SimplePositiveNegativeDialog.show(DIALOG_ERROR, this, android.R.drawable.ic_dialog_info, getString(R.string.dialog_info_title),
					result.getMessage(), getString(R.string.dialog_ok), null, false);
		}
		else {
			SimplePositiveNegativeDialog.show(DIALOG_ERROR, this, android.R.drawable.ic_dialog_alert, getString(R.string.dialog_error_title),
					result.getMessage(), getString(R.string.dialog_ok), null, false);
		}
	}

	/**
	 * Call-through dials the number from the backend, marked as the app's own call so that
	 * CallReceiver lets it pass; callback sends the real request.
	 */
	private void commitCall() {
		if (state.isCallback()) {
			requestCallback();
		}
		else {
			logCall();
			// String.format only adds a leading plus, so a number 123 from the backend is dialled
			// as +123 with the fixed suffix appended.
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + Uri.decode(String.format("+%s", state.getNumberToCall())) + "#1118000"));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			finish();
		}
	}

	private void logCall() {
		// The log entry keeps the contact key and the normalised number with the current time in
		// milliseconds; the stored poll is what the main screen later shows once after a call.
		new CheapCallsDatabase(this).addCallLogEntry(state.getContactLookupKey(), state.getSubmittedNumber(), System.currentTimeMillis());
		AppPrefs.setCallPoll(this, callResult.getPoll());
		// The last value is 1 for a background call and 0 otherwise.
		AnalyticsTracker.trackTelephonyEvent(this, state.isCallback() ? "call_callback" : "call_callthru", state.isBackgroundCall() ? 1 : 0);
	}

	@Override
	public void onPositive(int dialogId, Dialog dialog) {
		switch (dialogId) {
		case DIALOG_COMMIT:
			// The checkbox lives in the commit dialog's layout; once it is checked, later calls
			// skip that dialog through the isShowRate check.
			CheckBox hideRate = (CheckBox) dialog.findViewById(R.id.rate_dialog_hide);
			if (hideRate.isChecked()) {
				AppPrefs.setShowRate(this, false);
			}
			commitCall();
			break;
		case DIALOG_ROAMING:
			// Accepting sets the flag that every CallRequest carries and asks again from the price
			// step.
			state.setAcceptedRoaming(true);
			requestPrice();
			break;
		case DIALOG_CALLBACK_ONLY:
			// This changes the stored preference as well, so later calls also start in callback
			// mode.
			AppPrefs.setCallbackMode(this);
			state.setCallback(true);
			requestPrice();
			break;
		case DIALOG_VERIFICATION:
			// The call is not retried after verification; the user has to start it again.
			NumberVerification.launch(this);
			finish();
			break;
		// DIALOG_ERROR lands here, so its OK button ends the flow.
		default:
			finish();
			break;
		}
	}

	/**
	 * Declining any dialog, the commit dialog included, abandons the call.
	 */
	@Override
	public void onNegative(int dialogId, Dialog dialog) {
		finish();
	}

	@Override
	public void onNeutral(int dialogId, Dialog dialog) {
	}

	@Override
	public void onCancelled(int dialogId, Dialog dialog) {
		finish();
	}

	/**
	 * Backing out of either progress dialog also ends the flow.
	 */
	@Override
	public void onDialogCancelled(int dialogId, ProgressDialog dialog) {
		finish();
	}
}
