/*
 * Callbacks through which ItemSelectionDialog reports a picked item index or a cancel.
 */
package com.raldenix.android.commons.fragments;

import android.app.Dialog;

public interface ItemSelectedListener {
	public void onItemSelected(int dialogId, Dialog dialog, int item);
	public void onSelectionCancelled(int dialogId, Dialog dialog);
}
