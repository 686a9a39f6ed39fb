/*
 * Shows an AlertDialog list built from the fragment's arguments and reports a pick or a cancel to
 * the host activity, which onAttach casts to ItemSelectedListener. newInstance stores the id,
 * title, items and icon in the arguments bundle, so onCreateDialog can rebuild the same dialog
 * after the fragment is recreated. Clicks reach the listener through ItemSelectionClickListener.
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

public class ItemSelectionDialog extends BaseDialogFragment {

	protected ItemSelectedListener listener;

	public static ItemSelectionDialog newInstance(int dialogId, String title, String[] items, int iconId) {
		ItemSelectionDialog dialog = new ItemSelectionDialog();

		Bundle b = new Bundle();
		b.putInt("DIALOG_ID", dialogId);
		b.putString("TITLE", title);
		b.putStringArray("ITEMS", items);
		b.putInt("ICON_ID", iconId);
		dialog.setArguments(b);

		return dialog;
	}

	public static String show(int dialogId, FragmentActivity fa, String title, String[] items, int iconId) {
		ItemSelectionDialog dialog = newInstance(dialogId, title, items, iconId);
		// A fresh random tag per call, returned so the caller can look this fragment up in the
		// fragment manager later.
		String tag = UUID.randomUUID().toString();

		dialog.show(fa.getSupportFragmentManager(), tag);

		return tag;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			// Fails as soon as the fragment attaches, not at the first click, when the host
			// activity lacks the interface.
			listener = (ItemSelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement the OnItemSelectedListener interface.");
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
		builder.setIcon(this.getArguments().getInt("ICON_ID"));
		builder.setTitle(this.getArguments().getString("TITLE"));
		builder.setItems(this.getArguments().getStringArray("ITEMS"), new ItemSelectionClickListener(this));

		return builder.create();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		// The fragment's own dialog, not the DialogInterface parameter, is what the listener
		// receives.
		listener.onSelectionCancelled(this.getArguments().getInt("DIALOG_ID"), this.getDialog());
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
	}

}
