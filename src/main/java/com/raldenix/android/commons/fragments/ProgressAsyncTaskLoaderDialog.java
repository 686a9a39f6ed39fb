/*
 * Shows a ProgressDialog while an AsyncTaskLoader runs, then hands its result to the host
 * activity, which onAttach casts to OnAsyncTaskLoaderResultReceived. newInstance keeps the loader
 * in a field and puts the id, title, message and auto-dismiss flag in the arguments.
 * onActivityCreated retains the instance and starts loader 0, for which onCreateLoader returns the
 * stored loader. onLoadFinished posts a LoaderResultRunnable that may dismiss and then calls
 * onResult, while a cancel calls onDialogCancelled instead.
 */
package com.raldenix.android.commons.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;

import com.raldenix.android.commons.logging.Log2;
import com.raldenix.android.commons.framework.BaseDialogFragment;

import java.util.UUID;

public class ProgressAsyncTaskLoaderDialog extends BaseDialogFragment implements LoaderManager.LoaderCallbacks {
	OnAsyncTaskLoaderResultReceived listener;
	/**
	 * Kept outside the arguments bundle, so it exists only in this object; setRetainInstance keeps
	 * that object, and with it the loader, across activity recreation.
	 */
	private AsyncTaskLoader loader;
	/**
	 * Bound to the looper of the thread that constructs the fragment, so posted results run on
	 * that thread.
	 */
	private final Handler handler = new Handler();

	public static ProgressAsyncTaskLoaderDialog newInstance(int dialogId, String title, String message, AsyncTaskLoader loader, boolean autoDismiss) {
		Log2.log("COMMONS", "ProgressAsyncTaskLoaderDialog: Creating new instance.");
		
		ProgressAsyncTaskLoaderDialog dialog = new ProgressAsyncTaskLoaderDialog();
		dialog.setLoader(loader);
		Bundle b = new Bundle();
		b.putInt("ARGS_DIALOG_ID", dialogId);
		b.putString("ARGS_DIALOG_TITLE", title);
		b.putString("ARGS_DIALOG_MESSAGE", message);
		b.putBoolean("ARGS_AUTO_DISMISS", autoDismiss);
		dialog.setArguments(b);

		return dialog;
	}

	public static String show(FragmentActivity fa, int dialogId, String title, String message, AsyncTaskLoader loader, boolean autoDismiss) {
		Log2.log("COMMONS", "ProgressAsyncTaskLoaderDialog: Showing dialog with the following parameters. dialogId: " + dialogId + " title: " + title + " message: " + message + " autoDismiss: " + autoDismiss);
		
		ProgressAsyncTaskLoaderDialog dialog = newInstance(dialogId, title, message, loader, autoDismiss);
		String tag = UUID.randomUUID().toString();

		dialog.show(fa.getSupportFragmentManager(), tag);
		return tag;
	}

	@Override
	public Loader onCreateLoader(int id, Bundle args) {
		// Returns the loader given at creation, whatever id or args are passed. A dialog restored
		// without one has no result to wait for: it goes, and LoaderManager starts nothing.
		Log2.log("COMMONS", "ProgressAsyncTaskLoaderDialog: Creating loader task. " + loader);
		if (loader == null) {
			dismissAllowingStateLoss();
		}
		
		return loader;
	}

	@Override
	public void onAttach(Activity activity) {
		Log2.log("COMMONS", "ProgressAsyncTaskLoaderDialog: onAttach activity: " + activity.toString());
		super.onAttach(activity);

		try {
			listener = (OnAsyncTaskLoaderResultReceived) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement the OnAsyncTaskLoaderResultReceived");
		}
	}

	public void setLoader(AsyncTaskLoader loader) {
		this.loader = loader;
	}

	@Override
	public void onLoaderReset(Loader loader) {
	}

	@Override
	public void onLoadFinished(Loader loader, Object result) {
		Log2.log("COMMONS", "ProgressAsyncTaskLoaderDialog: Got result from task. Task: " + loader.toString() + " Result: " + result);
		
		// Posting runs the dismiss and onResult after onLoadFinished returns, because a fragment
		// transaction such as dismiss is not allowed from inside this callback.
		handler.post(new LoaderResultRunnable(this, result));
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Log2.log("COMMONS", "ProgressAsyncTaskLoaderDialog: onCreate progress dialog.");
		
		Bundle args = this.getArguments();
		ProgressDialog dialog = new ProgressDialog(this.getActivity());
		dialog.setTitle(args.getString("ARGS_DIALOG_TITLE"));
		dialog.setMessage(args.getString("ARGS_DIALOG_MESSAGE"));

		return dialog;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log2.log("COMMONS", "ProgressAsyncTaskLoaderDialog: onActivityCreated.");
		
		super.onActivityCreated(savedInstanceState);

		// Retains this object across configuration changes; onAttach then re-casts the new
		// activity as the listener.
		this.setRetainInstance(true);

		// Uses loader id 0 with no args. If that loader already exists, initLoader reuses it and
		// redelivers a finished result rather than calling onCreateLoader again.
		this.getLoaderManager().initLoader(0, null, this);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		Log2.log("COMMONS", "ProgressAsyncTaskLoaderDialog: onCancel progress dialog.");
		
		super.onCancel(dialog);
		// The cast holds because onCreateDialog always builds a ProgressDialog.
		listener.onDialogCancelled(this.getArguments().getInt("ARGS_DIALOG_ID"), (ProgressDialog) this.getDialog());
	}

}
