package com.raldenix.android.cheapCalls;

import android.content.DialogInterface;

/**
 * Handles clicks on the info dialog.
 */
class InfoDialogClickListener implements DialogInterface.OnClickListener {

    //================================= MEMBER CONSTANTS ===================================

    private final Info info;

    //==================================== CONSTRUCTORS ====================================

    InfoDialogClickListener(Info info) {
        this.info = info;
    }

    //==================================== OVERRIDDEN METHODS ====================================

    /**
     * Close the info screen when the positive button is clicked.
     */
    @Override
    public void onClick(DialogInterface dialog, int id) {
        // Only the positive button closes the info screen. Other buttons leave it open.
        if(id == DialogInterface.BUTTON_POSITIVE) {
            info.finish();
        }
    }

}
