package com.raldenix.android.commons.fragments;

import android.app.ProgressDialog;

/**
 * Any activity hosting ProgressAsyncTaskLoaderDialog must implement this, or attaching throws
 * ClassCastException. The result comes uncast, so receivers check its type.
 */
public interface OnAsyncTaskLoaderResultReceived {
	/**
	 * Callback when the loader associated with the dialog has delivered its
	 * result.
	 * 
	 * @param dialogId
	 *            The id the dialog was created with
	 * @param dialog
	 *            The progress dialog for the loader
	 * @param result
	 *            The result delivered by the loader
	 */
	public void onResult(final int dialogId, final ProgressDialog dialog, final Object result);

	/**
	 * Callback when the progress dialog is cancelled.
	 * 
	 * @param dialogId
	 *            The id the dialog was created with
	 * @param dialog
	 *            The progress dialog
	 */
	public void onDialogCancelled(final int dialogId, final ProgressDialog dialog);
}
