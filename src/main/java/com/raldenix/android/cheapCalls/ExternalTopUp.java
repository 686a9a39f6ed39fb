/*
 * Opens the backend's top-up page inside a web view with the session token, showing a title-bar
 * spinner from the start. onCreate builds the mobile-access URL from the stored backend and device
 * settings and loads it. TopUpWebViewClient, TopUpTouchListener and the dialog listeners receive
 * this activity. Dialog 0 shows the message field, and resumed tracks whether the screen is in the
 * foreground.
 */
package com.raldenix.android.cheapCalls;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.raldenix.android.cheapCalls.backend.Backend;
import com.raldenix.android.cheapCalls.framework.BaseActivity;
import com.raldenix.android.cheapCalls.support.AppPrefs;
import com.raldenix.android.cheapCalls.support.CallUtils;
import com.raldenix.android.cheapCalls.support.PackageUtils;
import com.raldenix.android.cheapCalls.support.Session;

import java.util.Locale;

/**
 * Activity that shows the backend's top-up page in a web view.
 */
public class ExternalTopUp extends BaseActivity {

  /**
   * Message shown in the error dialog.
   */
  String message = "";

  WebView webView;
  /* keep track if the activity has been resumed (in foreground) */
  boolean resumed = false;

  /* starts this activity */
  public static void startTopUp(Context context) {
    Intent i = new Intent(context, ExternalTopUp.class);
    context.startActivity(i);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {

    // request for the progress bar to be shown in the title
    requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
    super.onCreate(savedInstanceState);

    setContentView(R.layout.external_top_up);

    // The spinner is on before the page starts loading.
    setProgressBarIndeterminateVisibility(true); // show initially

    webView = (WebView) findViewById(R.id.external_top_up_browser);

    // The top-up page is reached like the other web pages: through mobile-access with a redirect.
    Backend backend = AppPrefs.getBackend(this);
    // The values come from the package, the default Locale, CallUtils and Session; the path and
    // the pf and redirectUrl values are fixed.
    String url = backend.getScheme() + "://" + backend.getHost() + ":" + backend.getPort() + "/mobile-access" +
        "?pf=android&av=" + PackageUtils.getVersionCode(this) +
        "&lang=" + Locale.getDefault().getLanguage() +
        "&country=" + CallUtils.getCountry(this) +
        "&auth=" + Session.getToken(this) +
        "&redirectUrl=/topup";

    WebSettings settings = webView.getSettings();
    // JavaScript is turned on for the page; it is off by default in WebView.
    settings.setJavaScriptEnabled(true);
    settings.setLoadsImagesAutomatically(true);
    webView.setWebViewClient(new TopUpWebViewClient(this, backend));
    webView.requestFocus(View.FOCUS_DOWN);
    webView.setOnTouchListener(new TopUpTouchListener(this));
    webView.loadUrl(url);
  }

  @Override
  protected Dialog onCreateDialog(int id) {
    Dialog dialog;
    // Only id 0 is built here; the message is read when the dialog is created.
    switch (id) {
      case 0:
        dialog = new AlertDialog.Builder(this).setTitle(getString(R.string.call_warn_title))
            .setMessage(message)
            .setOnCancelListener(new TopUpCancelListener(this))
            .setPositiveButton(getString(R.string.error_ok), new TopUpDialogClickListener(this))
            .create();
        break;
      default:
        dialog = super.onCreateDialog(id);
        break;
    }
    return dialog;
  }

  @Override
  protected void onPause() {
    super.onPause();
    // True only between onResume and onPause; it starts false until the first onResume.
    resumed = false;
  }

  @Override
  protected void onResume() {
    super.onResume();
    resumed = true;
  }
}
