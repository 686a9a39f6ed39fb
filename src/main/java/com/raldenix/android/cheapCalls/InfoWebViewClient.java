package com.raldenix.android.cheapCalls;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.raldenix.android.cheapCalls.backend.Backend;

/**
 * Handles HTTP loads when showing info.
 */
class InfoWebViewClient extends WebViewClient {
    
    //================================= MEMBER CONSTANTS ===================================

    private final Info info;
    /**
     * This supplies the basic username and password for HTTP authentication challenges from the
     * info page.
     */
    private final Backend credentials;

    //==================================== CONSTRUCTORS ====================================

    InfoWebViewClient(Info info, Backend credentials) {
        this.info = info;
        this.credentials = credentials;
    }

    //==================================== OVERRIDDEN METHODS ====================================
    
    /**
     * Turn the progress bar off.
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        // Turn off the topUpProgress bar
        info.setProgressBarIndeterminateVisibility(false);
        // The browser is made visible after a load. This class never hides it.
        info.browser.setVisibility(View.VISIBLE);
        super.onPageFinished(view, url);
    }
    
    /**
     * Turn the progress bar on.
     */
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Show progress bar when starting to load the page
        info.setProgressBarIndeterminateVisibility(true);
        // Loading is set when a page starts and cleared here only on error. A finished page leaves
        // the flag as it is.
        info.setLoading(true);
        super.onPageStarted(view, url, favicon);
    }
    
    /**
     * Show an error message.
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Put up an error message
        info.setLoading(false);
        // There is no resumed check here. The dialog with id 1 goes through showDialogSafely
        // instead.
        info.dialogMessage = info.getString(R.string.info_loading_error);
        info.showDialogSafely(1);
    }

    /**
     * Answer HTTP authentication requests with the backend credentials.
     */
    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        // Only the backend's own host gets the basic credentials; any other host is refused.
        if (host != null && host.equals(credentials.getHost())) {
            handler.proceed(credentials.getBasicUsername(), credentials.getBasicPassword());
        } else {
            handler.cancel();
        }
    }

}
