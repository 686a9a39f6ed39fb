package com.raldenix.android.cheapCalls;

import android.content.DialogInterface;

/**
 * Handles clicks on the top-up dialog.
 */
class TopUpDialogClickListener implements DialogInterface.OnClickListener {

    //================================= MEMBER CONSTANTS ===================================

    private final ExternalTopUp topUp;

    //==================================== CONSTRUCTORS ====================================

    TopUpDialogClickListener(ExternalTopUp topUp) {
        this.topUp = topUp;
    }

    //==================================== OVERRIDDEN METHODS ====================================

    /**
     * Close the top-up screen when the positive button is clicked.
     */
    @Override
    public void onClick(DialogInterface dialog, int id) {
        // Only the positive button closes the top-up screen. Any other button leaves the screen
        // open.
        if(id == DialogInterface.BUTTON_POSITIVE) {
            topUp.finish();
        }
    }

}
