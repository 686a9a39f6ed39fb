/*
 * Relays a neutral-button click to SimplePositiveNegativeDialog's listener as onNeutral, passing
 * the DIALOG_ID argument and the fragment's dialog.
 */
package com.raldenix.android.commons.fragments;

import android.content.DialogInterface;

class NeutralClickListener implements DialogInterface.OnClickListener {
	
	final SimplePositiveNegativeDialog dialog;
	
	NeutralClickListener(SimplePositiveNegativeDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int which) {
		dialog.listener.onNeutral(dialog.getArguments().getInt("DIALOG_ID"), dialog.getDialog());
	}

}
