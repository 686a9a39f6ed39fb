package com.raldenix.android.cheapCalls;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.raldenix.android.cheapCalls.backend.Backend;

/**
 * Handles page loads of the top-up web view.
 */
class TopUpWebViewClient extends WebViewClient {
    
    //================================= MEMBER CONSTANTS ===================================

    private final ExternalTopUp topUp;
    /**
     * This supplies the username and password sent in answer to every HTTP authentication
     * challenge from the top-up page.
     */
    private final Backend credentials;

    //==================================== CONSTRUCTORS ====================================

    TopUpWebViewClient(ExternalTopUp topUp, Backend credentials) {
        this.topUp = topUp;
        this.credentials = credentials;
    }
    
    //==================================== OVERRIDDEN METHODS ====================================
    
    /**
     * Turn the progress bar off.
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        // Turn off the topUpProgress bar
        topUp.setProgressBarIndeterminateVisibility(false);
        // The web view is made visible once a page has loaded. This class never hides it again.
        topUp.webView.setVisibility(View.VISIBLE);
        super.onPageFinished(view, url);
    }
    
    /**
     * Turn the progress bar on.
     */
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Show progress bar when starting to load the page
        topUp.setProgressBarIndeterminateVisibility(true);
        super.onPageStarted(view, url, favicon);
    }
    
    /**
     * Show an error message.
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Put up an error message
        topUp.message = topUp.getString(R.string.topup_loading_error);
        // The message is stored even while the screen is paused. The dialog with id 0 is shown
        // only while topUp.resumed is set.
        if(topUp.resumed) {
            topUp.showDialog(0);
        }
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
