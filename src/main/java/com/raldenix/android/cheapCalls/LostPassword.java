/*
 * Takes an email address and, when it is non-empty, runs ProfileLoader behind a progress dialog
 * with task id 0. An empty field gets an inline error instead. onResult casts the loader result to
 * BackendResultLostPass and passes it to handleResetResult. On success that shows the backend
 * message as a toast and opens Start. On failure it shows the same message in an error dialog with
 * id 1. The other dialog callbacks do nothing.
 */
package com.raldenix.android.cheapCalls;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.raldenix.android.cheapCalls.adapter.ProfileLoader;
import com.raldenix.android.cheapCalls.backend.BackendResultLostPass;
import com.raldenix.android.cheapCalls.framework.OneTimeFragmentActivity;
import com.raldenix.android.commons.fragments.OnAsyncTaskLoaderResultReceived;
import com.raldenix.android.commons.fragments.ProgressAsyncTaskLoaderDialog;
import com.raldenix.android.commons.fragments.SimpleDialogResultListener;
import com.raldenix.android.commons.fragments.SimplePositiveNegativeDialog;

public class LostPassword extends OneTimeFragmentActivity implements OnAsyncTaskLoaderResultReceived, SimpleDialogResultListener {

  EditText emailField;
  private Button submitButton;

  private void initViews() {
    // try to locate the fields
    emailField = (EditText) findViewById(R.id.lost_pass_email);
    emailField
        .setOnEditorActionListener(new LostPasswordEditorListener(this));

    submitButton = (Button) findViewById(R.id.lost_pass_submit);
    submitButton.setOnClickListener(new LostPasswordButtonListener(this));
  }

  final void submitEmail() {
    final String email = emailField.getText().toString();
    if (email != null && !email.equals("")) {
      // Task id 0 is the only case that handleResetResult acts on.
      ProgressAsyncTaskLoaderDialog.show(this, 0,
          getString(R.string.lost_pass_dialog_progress_title),
          getString(R.string.lost_pass_dialog_progress_msg),
          new ProfileLoader(this, email),
          true
      );
    } else {
      emailField.setError(getString(R.string.lost_pass_field_email_empty));
    }
  }

  public void handleResetResult(int task, ProgressDialog dialog, BackendResultLostPass data) {

    switch (task) {
      case 0:
        if (data.isSuccess()) {
          Toast.makeText(this, data.getMessage(), Toast.LENGTH_LONG).show();
          // This activity is not finished here.
          startActivity(new Intent(this, Start.class));
        } else {
          SimplePositiveNegativeDialog.show(1, this,
              android.R.drawable.ic_dialog_alert,
              getString(R.string.lost_pass_dialog_error_title),
              data.getMessage(),
              getString(R.string.lost_pass_dialog_error_close), null, false);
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
    // ProfileLoader is the only loader started here, so the cast matches its result.
    handleResetResult(taskId, dialog, (BackendResultLostPass) data);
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
    // Uses the same order as Login: the check flag is set before super.onCreate.
    setLoginCheckEnabled(false);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.lostpassword);
    // initViews needs the layout set just above, because it looks up the email field and the
    // submit button in it.
    initViews();
  }
}
