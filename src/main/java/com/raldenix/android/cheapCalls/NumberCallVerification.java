/*
 * Verifies a phone number by a callback or call-through call when the base class reports that
 * phone verification is still required. onVerificationResult starts CallLoader (task 0) to ask
 * which method to use. handleVerificationMethod then either fetches a call-through number with
 * PaymentLoader (task 1) or shows callback instructions. showProgressDialog requests the callback
 * (task 2) or dials the call-through number. Failures and unknown methods end in error dialogs
 * whose dismissal calls openNextScreen, and callbackStarted survives recreation so that a later
 * resume hands over to VerificationCodeEntry.
 */
package com.raldenix.android.cheapCalls;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.raldenix.android.cheapCalls.adapter.CallLoader;
import com.raldenix.android.cheapCalls.adapter.PaymentLoader;
import com.raldenix.android.cheapCalls.backend.BackendResultAltNumVerifMethod;
import com.raldenix.android.cheapCalls.backend.BackendResultCallVerification;
import com.raldenix.android.cheapCalls.backend.BackendResultVerificationStatus;
import com.raldenix.android.cheapCalls.framework.BaseVerificationActivity;
import com.raldenix.android.cheapCalls.support.AppPrefs;
import com.raldenix.android.cheapCalls.support.NetworkUtils;
import com.raldenix.android.cheapCalls.support.Session;
import com.raldenix.android.commons.fragments.ProgressAsyncTaskLoaderDialog;

public class NumberCallVerification extends BaseVerificationActivity {


  /**
   * Keys shared by launch, readNumberFromIntent, restoreState and onSaveInstanceState.
   */
  private static final String EXTRA_NUMBER = "extra_number";
  private static final String EXTRA_CALLBACK_STARTED = "extra_callback_started";
  /**
   * Ids 0 to 2 are loader progress dialogs and ids 3 and 4 are error dialogs. onResult,
   * onDialogCancelled, onVerificationError and onDialogNegative all switch on these ids, so they
   * must stay distinct.
   */
  private static final int PROGRESS_DIALOG_ALT_VERIFICATION_METHOD = 0;
  private static final int PROGRESS_DIALOG_GET_CALLTHRUE_NUMBER = 1;
  private static final int PROGRESS_DIALOG_CALL_INITIATED_CALLBACK = 2;
  private static final int DIALOG_VERIFICATION_FAILED = 3;
  private static final int DIALOG_READY_TO_RETRY_WITH_SMS = 4;

  private TextView messageView;
  private Button startButton;
  private String verificationMethod;
  private String number;
  private String callThruNumber;
  private boolean callbackStarted = false;

  public static void launch(Context context, String number) {
    Intent i = new Intent(context, NumberCallVerification.class);
    i.putExtra(EXTRA_NUMBER, number);
    context.startActivity(i);
  }

  /**
   * Runs before readNumberFromIntent in onCreate, so a number in the intent replaces a saved one.
   * callbackStarted comes only from saved state.
   */
  private void restoreState(Bundle savedInstanceState) {
    if (savedInstanceState != null) {
      if (savedInstanceState.containsKey(EXTRA_NUMBER)) {
        number = savedInstanceState.getString(EXTRA_NUMBER);
      }
      if (savedInstanceState.containsKey(EXTRA_CALLBACK_STARTED)) {
        callbackStarted = savedInstanceState.getBoolean(EXTRA_CALLBACK_STARTED);
      }
    }
  }

  private void startAltVerificationMethod(String numberToVerify) {
    ProgressAsyncTaskLoaderDialog.show(this, PROGRESS_DIALOG_ALT_VERIFICATION_METHOD,
        getString(R.string.number_check_alt_verification_method_title),
        getString(R.string.number_check_alt_verification_method_msg),
        new CallLoader(this, numberToVerify, NetworkUtils.getSimCountryIso(this)),
        true
    );
  }

  private void readNumberFromIntent(final Intent intent) {
    if (intent.hasExtra(EXTRA_NUMBER)) {
      number = intent.getStringExtra(EXTRA_NUMBER);
    }
  }

  /**
   * verificationMethod is set only for "ct" or "cb", so for any other value it stays unset and
   * showProgressDialog does nothing. In that case the SMS-failed preference is reset to false
   * before the retry-later error is shown.
   */
  private void handleVerificationMethod(final String method) {
    if ("ct".equals(method)) {
      requestCallThruNumber();
      verificationMethod = method;
    } else if ("cb".equals(method)) {
      showCallbackInstructions();
      verificationMethod = method;
    } else {
      AppPrefs.setSmsVerificationFailed(this, false);
      showRetryLaterError();
    }
  }

  /**
   * Stores the number for placeCallThru. The message still shows the user's own number, not the
   * call-through number.
   */
  private void showCallThruInstructions(final String callThruNumber) {
    this.callThruNumber = callThruNumber;
    messageView.setText(String.format(getString(R.string.number_verification_ct_desc), number));
    messageView.setVisibility(View.VISIBLE);
    startButton.setText(getString(R.string.number_verification_start_verification_call_ct));
    startButton.setVisibility(View.VISIBLE);
  }

  private void placeCallThru(String callthruNumber) {
    VerificationCodeEntry.start(this);
    // String.format adds a leading plus sign, Uri.decode undoes any percent-encoding, and a fixed
    // suffix follows, so for "441234" the URI starts with "tel:+441234". VerificationCodeEntry is
    // started before the call is dialled.
    Uri uri = Uri.parse("tel:" + Uri.decode(String.format("+%s", callthruNumber)) + "#2118000");
    Intent intent = new Intent(Intent.ACTION_CALL, uri);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    startActivity(intent);
  }

  /**
   * Acts on verificationMethod: "cb" requests a callback and "ct" dials the stored call-through
   * number. When neither is set it does nothing.
   */
  final void showProgressDialog() {
    if ("cb".equals(verificationMethod)) {
      requestCallback();
    }
    if ("ct".equals(verificationMethod)) {
      placeCallThru(callThruNumber);
    }
  }

  private void showRetryLaterError() {
    showErrorDialog(DIALOG_READY_TO_RETRY_WITH_SMS, getString(R.string.number_verification_failed_retry_later));
  }

  private void requestCallThruNumber() {
    ProgressAsyncTaskLoaderDialog.show(this, PROGRESS_DIALOG_GET_CALLTHRUE_NUMBER,
        getString(R.string.number_check_alt_verification_method_title),
        getString(R.string.number_getting_callthru_number_msg),
        new PaymentLoader(this, number, "ct"),
        true);
  }

  private void showCallbackInstructions() {
    messageView.setText(String.format(getString(R.string.number_verification_cb_desc), number));
    messageView.setVisibility(View.VISIBLE);
    startButton.setText(getString(R.string.number_verification_start_verification_call_cb));
    startButton.setVisibility(View.VISIBLE);
  }

  private void requestCallback() {
    ProgressAsyncTaskLoaderDialog.show(this, PROGRESS_DIALOG_CALL_INITIATED_CALLBACK,
        getString(R.string.number_check_calling_back_title),
        getString(R.string.number_check_calling_back_message),
        new PaymentLoader(this, number, "cb"),
        true
    );
    // Set as soon as the request is shown, not when it succeeds, so the next onResume moves on to
    // VerificationCodeEntry.
    callbackStarted = true;
  }

  @Override
  public void onDialogCancelled(int taskId, ProgressDialog dialog) {
    super.onDialogCancelled(taskId, dialog);
    switch (taskId) {
      // Cancelling the call-through number lookup abandons this flow and opens the next screen.
      case PROGRESS_DIALOG_GET_CALLTHRUE_NUMBER:
        openNextScreen();
        break;
    }
  }

  @Override
  public void onResult(int taskId, ProgressDialog dialog, Object data) {
    super.onResult(taskId, dialog, data);
    switch (taskId) {
      case PROGRESS_DIALOG_ALT_VERIFICATION_METHOD:
        BackendResultAltNumVerifMethod dataAltVerifMethod = (BackendResultAltNumVerifMethod) data;
        if (dataAltVerifMethod.isSuccess()) {
          handleVerificationMethod(dataAltVerifMethod.getMethod());
        } else {
          showRetryLaterError();
        }
        break;
      case PROGRESS_DIALOG_GET_CALLTHRUE_NUMBER:
        BackendResultCallVerification dataCallThru = (BackendResultCallVerification) data;
        if (dataCallThru.isSuccess()) {
          showCallThruInstructions(dataCallThru.getCallthruNumber());
        } else {
          showErrorDialog(DIALOG_VERIFICATION_FAILED, dataCallThru.getMessage());
        }
        break;
      case PROGRESS_DIALOG_CALL_INITIATED_CALLBACK:
        BackendResultCallVerification dataCallback = (BackendResultCallVerification) data;
        // A successful callback needs no action here, because the move to code entry happens in
        // onResume through callbackStarted.
        if (!dataCallback.isSuccess()) {
          showErrorDialog(DIALOG_VERIFICATION_FAILED, dataCallback.getMessage());
        }
        break;
    }
  }

  @Override
  protected void onVerificationResult(BackendResultVerificationStatus data) {
    if (data.isSuccess()) {

      // phoneVerificationRequired comes from the base class. When it is false the main screen
      // opens directly. A failed status check skips straight to the next screen.
      if (!phoneVerificationRequired) {
        Session.openMainScreen(this);
      } else {
        startAltVerificationMethod(number);
      }
    } else {
      openNextScreen();
    }
  }

  @Override
  protected void onVerificationError(final int taskId) {
    switch (taskId) {
      case DIALOG_READY_TO_RETRY_WITH_SMS:
      case DIALOG_VERIFICATION_FAILED:
        openNextScreen();
        break;
    }
  }

  @Override
  protected void onDialogNegative(final int taskId) {
    switch (taskId) {
      case DIALOG_READY_TO_RETRY_WITH_SMS:
      case DIALOG_VERIFICATION_FAILED:
        openNextScreen();
        break;
    }
  }

  @Override
  protected void openNextScreen() {
    Session.startCheapCallsActivity(this, 4);
    finish();
  }

  @Override
  protected void initViews() {
    super.initViews();
    messageView = (TextView) findViewById(R.id.number_call_verification_msg);
    startButton = (Button) findViewById(R.id.number_call_verification_start_verification);
    startButton.setOnClickListener(new NumberCallVerificationClickListener(this));
  }

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.number_call_verification);
    // Restored before the views are set up, so initViews runs with the number already known.
    restoreState(savedInstanceState);
    readNumberFromIntent(getIntent());
    initViews();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Any resume after the callback was requested, including one after recreation, opens the
    // code-entry screen and finishes this one.
    if (callbackStarted) {
      VerificationCodeEntry.start(this);
      finish();
    }
  }

  @Override
  protected void onSaveInstanceState(final Bundle outState) {
    super.onSaveInstanceState(outState);
    // Saves both values under the same keys that restoreState reads.
    if (outState != null) {
      outState.putString(EXTRA_NUMBER, number);
      outState.putBoolean(EXTRA_CALLBACK_STARTED, callbackStarted);
    }
  }
}
