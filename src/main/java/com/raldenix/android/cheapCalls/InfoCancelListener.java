package com.raldenix.android.cheapCalls;

import android.content.DialogInterface;

/**
 * Listener that catches the cancelling of a dialog
 * and closes the info screen.
 */
class InfoCancelListener implements DialogInterface.OnCancelListener {
  
    //================================= MEMBER CONSTANTS ===================================

    private final Info info;

    //==================================== CONSTRUCTORS ====================================

    InfoCancelListener(Info info) {
        this.info = info;
    }
    
    //==================================== OVERRIDDEN METHODS ====================================
    
    /**
     * Called when the dialog is cancelled.
     */
    @Override
    public void onCancel(DialogInterface di) {
        // Any cancel of the dialog closes the whole info screen, just as the positive button does.
        info.finish();
    }

}
