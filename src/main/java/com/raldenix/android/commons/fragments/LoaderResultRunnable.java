/*
 * Posted by ProgressAsyncTaskLoaderDialog.onLoadFinished. It dismisses the dialog first when
 * ARGS_AUTO_DISMISS is set, then passes the id, the ProgressDialog and the result to the dialog's
 * listener.
 */
package com.raldenix.android.commons.fragments;

import android.app.ProgressDialog;

class LoaderResultRunnable implements Runnable {

	final ProgressAsyncTaskLoaderDialog dialog;
	final Object result;
	
	LoaderResultRunnable(ProgressAsyncTaskLoaderDialog dialog, Object result) {
		this.dialog = dialog;
		this.result = result;
	}
	
	@Override
	public void run() {
		if (this.dialog.getArguments().getBoolean("ARGS_AUTO_DISMISS")) {
			this.dialog.dismiss();
		}
		
		this.dialog.listener.onResult(this.dialog.getArguments().getInt("ARGS_DIALOG_ID"), (ProgressDialog) this.dialog.getDialog(), this.result);
	}

}
