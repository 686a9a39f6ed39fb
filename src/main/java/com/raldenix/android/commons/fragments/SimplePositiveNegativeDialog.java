/*
 * Builds an AlertDialog with a positive button and optional negative and neutral buttons, all
 * driven by an arguments bundle. Presses and cancels go to the host activity, which onAttach casts
 * to SimpleDialogResultListener. buildArgs fills the bundle, newInstance attaches it, and show or
 * showWithNeutral add the fragment under a random tag that they return. onCreateDialog goes
 * through createDefaultBuilder to createBuilder, which subclasses can call with their own click
 * listeners.
 */
package com.raldenix.android.commons.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.raldenix.android.commons.framework.BaseDialogFragment;

import java.util.UUID;

public class SimplePositiveNegativeDialog extends BaseDialogFragment {

	protected SimpleDialogResultListener listener;
	
	/**
	 * Writes all nine keys into the given bundle, or into a new one when it is null, and
	 * overwrites any entries with the same names. It returns the bundle so callers can add their
	 * own keys.
	 */
	public static Bundle buildArgs(Bundle b, int dialogId, int iconResId, String title, String message, String posBtnMsg, String negBtnMsg, boolean showNegBtn, boolean showNeutralBtn, String neutralBtnMsg) {
		if(b == null) {
			b = new Bundle();
		}
		
		b.putInt("DIALOG_ID", dialogId);
		b.putInt("ICON_RES_ID", iconResId);
		b.putString("TITLE", title);
		b.putString("MESSAGE", message);
		b.putString("POS_BTN_MSG", posBtnMsg);
		b.putString("NEG_BTN_MSG", negBtnMsg);
		b.putBoolean("SHOW_NEG_BTN", showNegBtn);
		b.putBoolean("SHOW_NEUTRAL_BTN", showNeutralBtn);
		b.putString("NEUTRAL_BUTTON_MSG", neutralBtnMsg);
		
		return b;
	}
	
	public static SimplePositiveNegativeDialog newInstance(int dialogId, int iconResId, String title, String message, String posBtnMsg, String negBtnMsg, boolean showNegBtn, boolean showNeutralBtn, String neutralBtnMsg) {
		SimplePositiveNegativeDialog dialog = new SimplePositiveNegativeDialog();
		Bundle args = buildArgs(null, dialogId, iconResId, title, message, posBtnMsg, negBtnMsg, showNegBtn, showNeutralBtn, neutralBtnMsg);
		dialog.setArguments(args);
		
		return dialog;
	}
	
	/**
	 * Passes false and null for the neutral button, so the dialog shows none.
	 */
	public static String show(int dialogId, FragmentActivity fa, int iconResId, String title, String message, String posBtnMsg, String negBtnMsg, boolean showNegBtn) {
		SimplePositiveNegativeDialog dialog = newInstance(dialogId, iconResId, title, message, posBtnMsg, negBtnMsg, showNegBtn, false, null);
		String tag = UUID.randomUUID().toString();
		
		dialog.show(fa.getSupportFragmentManager(), tag);
		
		return tag;
	}
	
	public static String showWithNeutral(int dialogId, FragmentActivity fa, int iconResId, String title, String message, String posBtnMsg, String negBtnMsg, boolean showNegBtn, String neutralBtnMsg) {
		SimplePositiveNegativeDialog dialog = newInstance(dialogId, iconResId, title, message, posBtnMsg, negBtnMsg, showNegBtn, true, neutralBtnMsg);
		String tag = UUID.randomUUID().toString();
		
		dialog.show(fa.getSupportFragmentManager(), tag);
		
		return tag;
	}
	
	
	protected AlertDialog.Builder createDefaultBuilder() {
		return createBuilder(null, null, null);
	}
		
	/**
	 * Replaces each null listener with the default one that relays to the activity listener, so a
	 * subclass can supply just one button's handler. The positive button is always set, while
	 * negative and neutral are set only when their flags are true.
	 */
	protected AlertDialog.Builder createBuilder(DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener, DialogInterface.OnClickListener neutralListener) {
		Bundle b = this.getArguments();
		AlertDialog.Builder builder;
		
		if(positiveListener == null) {
			positiveListener = new PositiveClickListener(this);
		}
		
		if(negativeListener == null) {
			negativeListener = new NegativeClickListener(this);
		}
		
		if(neutralListener == null) {
			neutralListener = new NeutralClickListener(this);
		}
		
		builder = new AlertDialog.Builder(this.getActivity())
			.setIcon(b.getInt("ICON_RES_ID"))
			.setTitle(b.getString("TITLE"))
			.setMessage(b.getString("MESSAGE"))
			.setPositiveButton(b.getString("POS_BTN_MSG"), positiveListener);

		// When SHOW_NEG_BTN is false, the negative listener, default or given, goes unused.
		if(b.getBoolean("SHOW_NEG_BTN")) {
			builder.setNegativeButton(b.getString("NEG_BTN_MSG"), negativeListener);
		}
		
		if(b.getBoolean("SHOW_NEUTRAL_BTN")) {
			builder.setNeutralButton(b.getString("NEUTRAL_BUTTON_MSG"), neutralListener);
		}

		return builder;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		try {
			listener = (SimpleDialogResultListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement the OnSimplePositiveNegativeDialogResultListener interface.");
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Reading everything from getArguments lets the fragment rebuild the same dialog after
		// recreation.
		return createDefaultBuilder().create();
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		listener.onCancelled(getArguments().getInt("DIALOG_ID"), getDialog());
	}
	
}
