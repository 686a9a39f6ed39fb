/*
 * Relays a negative-button click to SimplePositiveNegativeDialog's listener as onNegative, passing
 * the DIALOG_ID argument and the fragment's dialog.
 */
package com.raldenix.android.commons.fragments;

import android.content.DialogInterface;

class NegativeClickListener implements DialogInterface.OnClickListener {

	final SimplePositiveNegativeDialog dialog;

	NegativeClickListener(SimplePositiveNegativeDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int which) {
		dialog.listener.onNegative(dialog.getArguments().getInt("DIALOG_ID"), dialog.getDialog());
	}

}
