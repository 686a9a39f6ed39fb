/*
 * Shows the service's web pages inside a WebView with JavaScript enabled. onCreate sets up the
 * action bar and the WebView, attaches InfoWebViewClient and InfoTouchListener, and then loads the
 * URL from resolveUrl. resolveUrl builds that URL from the intent extras that the launch methods
 * set, plus the stored backend, app version, locale, country, chosen call mode and session token.
 * The resumed flag, kept by onResume and onPause, gates showDialogSafely, which opens dialog 1 as
 * built in onCreateDialog from dialogMessage. The loading flag is only written here, through
 * setLoading.
 */
package com.raldenix.android.cheapCalls;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.raldenix.android.cheapCalls.backend.Backend;
import com.raldenix.android.cheapCalls.backend.CallModeType;
import com.raldenix.android.cheapCalls.framework.BaseActivity;
import com.raldenix.android.cheapCalls.im.ChatListActivity;
import com.raldenix.android.cheapCalls.support.AppPrefs;
import com.raldenix.android.cheapCalls.support.CallUtils;
import com.raldenix.android.cheapCalls.support.PackageUtils;
import com.raldenix.android.cheapCalls.support.Session;

import java.util.Locale;

/**
 * Activity that shows the CheapCalls info pages in a web view.
 */
public class Info extends BaseActivity {

  /**
   * Message shown in the warning dialog.
   */
  String dialogMessage = "";

  WebView browser;
  /* keep track if the activity has been resumed (in foreground) */
  private boolean resumed = false;
  /* true while a page is loading, set by InfoWebViewClient */
  private boolean loading = false;

  /**
   * Maps the call mode to the short code sent as the mode query parameter. A null mode or any
   * other mode gives an empty string, so the URL then carries "mode=" with no value.
   */
  private String verificationMethodCode(CallModeType callModeType) {
    if (callModeType != null) {
      switch (callModeType) {
        case CALLBACK:
          // "cb" stands for Callback
          return "cb";
        case CALLTHRU:
          // "ct" stands for Call-through
          return "ct";
      }
    }
    return "";
  }

  /* starts this activity */
  public static void launch(Context context) {
    Intent i = new Intent(context, Info.class);
    context.startActivity(i);
  }

  /**
   * Stores the URL under "redirect_url". resolveUrl then loads the standard mobile-access page and
   * passes this URL, encoded, as its redirectUrl parameter.
   */
  public static void launchWithRedirect(Context context, String url) {
    Intent i = new Intent(context, Info.class);
    i.putExtra("redirect_url", url);
    context.startActivity(i);
  }

  /* If activity is resumed, show dialog, if not dont to avoid
   * crash */
  void showDialogSafely(int id) {
    try {
      // Showing a dialog while the activity is not in the foreground can throw, so the call is
      // skipped unless onResume has run with no later onPause. Any exception is still caught and
      // logged, and the dialog is then not shown.
      if (resumed) {
        showDialog(id);
      }
    } catch (Exception e) {
      Log.e("CHEAP_CALLS", "Dialog could not be opened. " + e.getMessage());
    }
  }

  void setLoading(boolean loading) {
    this.loading = loading;
  }

  /**
   * Stores the URL under "redirect_url_dyn". resolveUrl either loads it unchanged or fills in its
   * placeholders.
   */
  public static void launchWithDynamicRedirect(Context context, String url) {
    Intent i = new Intent(context, Info.class);
    i.putExtra("redirect_url_dyn", url);
    context.startActivity(i);
  }

  /**
   * Chooses one of three URL forms through urlOption: 0 when no usable extra is present, 1 for a
   * non-empty "redirect_url", and 2 for a non-empty "redirect_url_dyn". Both checks run in this
   * order, so when both extras are set the dynamic one wins. A null intent gives option 0.
   */
  private String resolveUrl(Intent intent) {
    Backend backend = AppPrefs.getBackend(this);
    String redirectDynUrl = null;
    int urlOption = 0;
    if (intent != null
        && intent.getStringExtra("redirect_url") != null
        && !intent.getStringExtra("redirect_url").equals("")) {
      redirectDynUrl = intent.getStringExtra("redirect_url");
      urlOption = 1;
    }
    if (intent != null
        && intent.getStringExtra("redirect_url_dyn") != null
        && !intent.getStringExtra("redirect_url_dyn").equals("")) {
      redirectDynUrl = intent.getStringExtra("redirect_url_dyn");
      urlOption = 2;
    }

    String url;
    switch (urlOption) {
      case 1:
        url = backend.getScheme() + "://" + backend.getHost()
            + ":" + backend.getPort() + "/mobile-access" +
            "?" + "pf" + "=" + "android" + "&" +
            "av" + "=" + PackageUtils.getVersionCode(this) + "&" +
            "lang" + "=" + Locale.getDefault().getLanguage() + "&" +
            "country" + "=" + CallUtils.getCountry(this) + "&" +
            "mode" + "=" +
            verificationMethodCode(AppPrefs.getChooseMode(this).getMode()) + "&" +
            "auth" + "=" + Session.getToken(this) +
            (redirectDynUrl != null ? "&redirectUrl=" + Uri.encode(redirectDynUrl) : "");
        break;
      case 2:
        url = redirectDynUrl;
        if (!url.contains("http")) {
          url = redirectDynUrl.
              replace("[host]", backend.getScheme() + "://" + backend.getHost() + ":" + backend.getPort())
              .replace("[param]", "pf=android&av=" + PackageUtils.getVersionCode(this) +
                  "&lang=" + Locale.getDefault().getLanguage() +
                  "&country=" + CallUtils.getCountry(this) +
                  "&mode=" + verificationMethodCode(AppPrefs.getChooseMode(this).getMode()) +
                  "&auth=" + Session.getToken(this));
        }
        break;
      default:
        // Reached only when neither extra was usable, so redirectDynUrl is null here and no
        // redirectUrl parameter is appended.
        url = backend.getScheme() + "://" + backend.getHost()
            + ":" + backend.getPort() + "/mobile-access" +
            "?" + "pf" + "=" + "android" + "&" +
            "av" + "=" + PackageUtils.getVersionCode(this) + "&" +
            "lang" + "=" + Locale.getDefault().getLanguage() + "&" +
            "country" + "=" + CallUtils.getCountry(this) + "&" +
            "mode" + "=" +
            verificationMethodCode(AppPrefs.getChooseMode(this).getMode()) + "&" +
            "auth" + "=" + Session.getToken(this) +
            ((redirectDynUrl != null ? "&redirectUrl=" + redirectDynUrl : ""));
        break;
    }

    return url;
  }


  @Override
  protected void onCreate(Bundle savedInstanceState) {

    // request for the progress bar to be shown in the title
    requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
    // requestWindowFeature must run before any content is added to the window, which is why it
    // comes before super.onCreate and setContentView.
    super.onCreate(savedInstanceState);

    setContentView(R.layout.info);

    setProgressBarIndeterminateVisibility(true); // show initially
    ActionBar actionBar = getSupportActionBar();
    actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
    actionBar.setDisplayHomeAsUpEnabled(true);
    setSupportProgressBarIndeterminateVisibility(false);
    setSupportProgressBarVisibility(false);

    browser = (WebView) findViewById(R.id.info_browser);

    Backend backend = AppPrefs.getBackend(this);
    InfoWebViewClient webViewClient = new InfoWebViewClient(this, backend);
    webViewClient.shouldOverrideUrlLoading(browser, backend.getHost());

    WebSettings settings = browser.getSettings();
    settings.setJavaScriptEnabled(true);
    settings.setLoadsImagesAutomatically(true);
    browser.setWebViewClient(webViewClient);
    browser.requestFocus(View.FOCUS_DOWN);
    browser.setOnTouchListener(new InfoTouchListener(this));
    // The page load starts last, after the client and the touch listener are attached, so both of
    // them see this first load.
    browser.loadUrl(resolveUrl(getIntent()));
  }

  @Override
  protected Dialog onCreateDialog(int id) {
    Dialog dialog;
    switch (id) {
      case 1:
        // The showDialog mechanism caches a dialog after it is first created, so dialogMessage is
        // read only when dialog 1 is built the first time.
        dialog = new AlertDialog.Builder(this).setTitle(getString(R.string.call_warn_title))
            .setMessage(dialogMessage)
            .setOnCancelListener(new InfoCancelListener(this))
            .setPositiveButton(getString(R.string.error_ok), new InfoDialogClickListener(this))
            .create();
        break;
      default:
        dialog = super.onCreateDialog(id);
        break;
    }
    return dialog;
  }


  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.info_menu, menu);
    return true;
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }


  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Up navigation only finishes this activity. Handled items return true, and all other items go
    // to the base class.
    switch (item.getItemId()) {
      case android.R.id.home:
        finish();
        break;

      case R.id.action_chat:
        ChatListActivity.startChatList(this);
        break;

      case R.id.open_source_license:
        startActivity(new Intent(this, Licensing.class));
        break;

      default:
        return super.onOptionsItemSelected(item);
    }

    return true;
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Cleared here and set again in onResume, so showDialogSafely opens dialogs only while the
    // activity is in the foreground.
    resumed = false;
  }

  @Override
  protected void onResume() {
    super.onResume();
    resumed = true;
  }
}
