/*
 * Relays a list click to the owning fragment's listener, passing its DIALOG_ID argument, its own
 * dialog and the clicked item index.
 */
package com.raldenix.android.commons.fragments;

import android.content.DialogInterface;

class ItemSelectionClickListener implements DialogInterface.OnClickListener {

	final ItemSelectionDialog dialog;

	ItemSelectionClickListener(ItemSelectionDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.dialog.listener.onItemSelected(this.dialog.getArguments().getInt("DIALOG_ID"), this.dialog.getDialog(), which);
	}

}
