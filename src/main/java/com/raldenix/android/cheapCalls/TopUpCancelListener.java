package com.raldenix.android.cheapCalls;

import android.content.DialogInterface;

/**
 * Listener that catches the cancelling of a dialog
 * and closes the top-up screen.
 */
class TopUpCancelListener implements DialogInterface.OnCancelListener {
  
    //================================= MEMBER CONSTANTS ===================================

    private final ExternalTopUp topUp;

    //==================================== CONSTRUCTORS ====================================

    TopUpCancelListener(ExternalTopUp topUp) {
        this.topUp = topUp;
    }
    
    //==================================== OVERRIDDEN METHODS ====================================
    
    /**
     * Called when the dialog is cancelled.
     */
    @Override
    public void onCancel(DialogInterface di) {
        // Any cancel of the dialog closes the whole top-up screen, just as the positive button
        // does.
        topUp.finish();
    }

}
