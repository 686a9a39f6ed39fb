/*
 * Shows the bundled licence text in a dialog as soon as the activity is created. onCreate calls
 * showDialog(1), and onCreateDialog then builds an AlertDialog whose view is a WebView that
 * renders the HTML returned by readLicenseText. Cancelling the dialog is handled by
 * LicensingCancelListener.
 */
package com.raldenix.android.cheapCalls;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;

import com.raldenix.android.cheapCalls.framework.BaseActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class Licensing extends BaseActivity {

	/**
	 * Reads the raw resource line by line and adds a newline after each line, so the result ends
	 * with a newline. On a read error it logs and returns an empty string. In either case the
	 * finally block closes the reader and the streams beneath it.
	 */
	private String readLicenseText() {
		
		InputStream inputStream = getResources().openRawResource(R.raw.licensing);
		InputStreamReader inputreader = new InputStreamReader(inputStream);
		BufferedReader buffreader = new BufferedReader(inputreader);
		StringBuilder text = new StringBuilder();
		
		String line;
		try {
			
			while((line = buffreader.readLine()) != null) {
				text.append(line);
				text.append('\n');
			}
		} catch (IOException e) {
			Log.e("CHEAP_CALLS", "Failed reading license");
			return "";
		} finally {
			try {
				buffreader.close();
			} catch (IOException e) {
			}
		}
		
		return text.toString();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		showDialog(1);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		
		Dialog dialog;
		
		switch(id) {
		
		case 1:
			
			WebView webview = new WebView(this);
			// The base URL is null, so the page is rendered from the string alone and its relative
			// links do not resolve.
			webview.loadDataWithBaseURL(null, readLicenseText(), "text/html", "utf-8", null);
			
			dialog = new AlertDialog.Builder(this)
				.setTitle(getString(R.string.licensing_menu))
				.setView(webview)
				.setOnCancelListener(new LicensingCancelListener(this))
				.create();
			
			break;
			
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
		
	}

}
