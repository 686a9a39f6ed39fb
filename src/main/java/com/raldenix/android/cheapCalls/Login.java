/*
 * Collects a username and password, checks that both are non-empty, and runs LoginLoader behind a
 * progress dialog with task id 0. onResult casts the result to BackendResultLogin and hands it to
 * handleLoginResult. On success it stores the username and auth token, then routes to Referral,
 * the main screen or NumberVerification. On failure it shows an error dialog with id 1. The
 * remaining dialog callbacks are empty.
 */
package com.raldenix.android.cheapCalls;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;

import com.raldenix.android.cheapCalls.adapter.LoginLoader;
import com.raldenix.android.cheapCalls.backend.BackendResultLogin;
import com.raldenix.android.cheapCalls.framework.OneTimeFragmentActivity;
import com.raldenix.android.cheapCalls.support.AnalyticsTracker;
import com.raldenix.android.cheapCalls.support.AppPrefs;
import com.raldenix.android.cheapCalls.support.RegexUtils;
import com.raldenix.android.cheapCalls.support.Session;
import com.raldenix.android.commons.fragments.OnAsyncTaskLoaderResultReceived;
import com.raldenix.android.commons.fragments.ProgressAsyncTaskLoaderDialog;
import com.raldenix.android.commons.fragments.SimpleDialogResultListener;
import com.raldenix.android.commons.fragments.SimplePositiveNegativeDialog;

public class Login extends OneTimeFragmentActivity implements OnAsyncTaskLoaderResultReceived, SimpleDialogResultListener {

  private EditText userField;
  private Button submitButton;
  private Button lostPassButton;
  EditText passwordField;

  /**
   * Must run after setContentView, because every field is looked up in the inflated layout. When a
   * previous user is known, the field is pre-filled and focus moves straight to the password
   * field.
   */
  private void initViews() {
    // try to locate the fields
    userField = (EditText) findViewById(R.id.login_field_user);
    passwordField = (EditText) findViewById(R.id.login_field_password);

    passwordField.setOnEditorActionListener(new LoginEditorActionListener(this));

    String lastLoggedInUser = AppPrefs.getLastLoggedInUser(this);

    if (!TextUtils.isEmpty(lastLoggedInUser)) {
      userField.setText(lastLoggedInUser);
      passwordField.requestFocus();
    }

    submitButton = (Button) findViewById(R.id.login_submit);
    submitButton.setOnClickListener(new LoginButtonListener(this));

    lostPassButton = (Button) findViewById(R.id.login_lost_pass);
    lostPassButton.setOnClickListener(new LoginRetryListener(this));
  }

  final void openLostPassword() {
    startActivity(new Intent(this, LostPassword.class));
  }

  final void submitLogin() {
    // Both fields are checked before returning, so an empty username and an empty password each
    // get their own error at the same time.
    boolean error = false;
    final String username = userField.getText().toString();
    final String password = passwordField.getText().toString();
    if (TextUtils.isEmpty(username)) {
      userField.setError(getString(R.string.login_field_user_empty));
      error = true;
    }
    if (TextUtils.isEmpty(password)) {
      passwordField.setError(getString(R.string.login_field_password_empty));
      error = true;
    }
    if (!error) {
      // Task id 0 must match the only case that handleLoginResult acts on.
      ProgressAsyncTaskLoaderDialog.show(this, 0,
          getString(R.string.login_dialog_progress_title),
          getString(R.string.login_dialog_progress_msg),
          new LoginLoader(this, username, password),
          true
      );
    }
  }

  public void handleLoginResult(int task, ProgressDialog dialog, BackendResultLogin data) {

    switch (task) {
      case 0:
        if (data.isSuccess()) {
          AppPrefs.setLastLoggedInUser(this, data.getUsername());
          AnalyticsTracker.trackLoginEvent(this, "login_success", 0);
          // The token is saved before any next screen opens.
          Session.saveAuthToken(this, data.getAuthToken());
          String numberToVerify = userField.getText().toString();
          // The pattern is tested on the text still in the user field, not on the username the
          // backend returned. Example: an uninvited user who typed "vp12345" skips Referral, while
          // one who typed "alice" goes to Referral along with the confirmation flag.
          if (!data.isInvited() && !RegexUtils.matchesRegex(numberToVerify, "(vp|VP)([0-9]{5,6})")) {
            Intent i = new Intent(this, Referral.class);
            i.putExtra("isNumberVerified", data.isConfirmed());
            startActivity(i);
          } else {
            // Invited users and users whose input matches the pattern go to the main screen if
            // they are confirmed. Otherwise they go to NumberVerification with the login-process
            // flag set.
            if (data.isConfirmed()) {
              Session.openMainScreen(this);
            } else {
              Intent i = new Intent(this, NumberVerification.class);
              i.putExtra("isInLoginnProcess", true);
              startActivity(i);
            }
          }
        } else {
          AnalyticsTracker.trackLoginEvent(this, "login_failed", 0);
          // Dialog id 1 gets no handling in onPositive or the other callbacks, so closing it
          // leaves the user on this screen to try again.
          SimplePositiveNegativeDialog.show(1, this,
              android.R.drawable.ic_dialog_alert,
              getString(R.string.login_dialog_error_title),
              data.getMessage(),
              getString(R.string.login_dialog_error_close), null, false);
        }
        break;
    }
  }

  @Override
  public void onPositive(int taskId, Dialog dialog) {

  }

  @Override
  public void onDialogCancelled(int taskId, ProgressDialog dialog) {

  }

  @Override
  public void onResult(int taskId, ProgressDialog dialog, Object data) {
    // The cast relies on LoginLoader being the only loader started here.
    handleLoginResult(taskId, dialog, (BackendResultLogin) data);
  }

  @Override
  public void onNegative(int taskId, Dialog dialog) {

  }

  @Override
  public void onNeutral(int taskId, Dialog dialog) {

  }

  @Override
  public void onCancelled(int taskId, Dialog dialog) {

  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Set before super.onCreate so the setting is already in place when the base class's onCreate
    // runs.
    setLoginCheckEnabled(false);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.login);
    initViews();
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

}
