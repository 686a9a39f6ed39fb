/*
 * Callbacks through which SimplePositiveNegativeDialog reports each button press or a cancel,
 * tagged with the dialog id.
 */
package com.raldenix.android.commons.fragments;

import android.app.Dialog;

public interface SimpleDialogResultListener {
	public void onPositive(int dialogId, Dialog dialog);
	public void onNegative(int dialogId, Dialog dialog);
	public void onNeutral(int dialogId, Dialog dialog);
	public void onCancelled(int dialogId, Dialog dialog);
}
