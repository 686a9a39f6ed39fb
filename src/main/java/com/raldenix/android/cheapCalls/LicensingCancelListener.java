package com.raldenix.android.cheapCalls;

import android.content.DialogInterface;

/**
 * Listener that catches the cancelling of a dialog
 * and closes the licensing screen.
 */
class LicensingCancelListener implements DialogInterface.OnCancelListener {
    
    //================================= MEMBER CONSTANTS ===================================

    private final Licensing licensing;

    //==================================== CONSTRUCTORS ====================================

    LicensingCancelListener(Licensing licensing) {
        this.licensing = licensing;
    }
    
    //==================================== OVERRIDDEN METHODS ====================================
    
    /**
     * Get called on a cancel of the dialog.
     */
    @Override
    public void onCancel(DialogInterface di) {
        // Cancelling the dialog ends the whole licensing screen, not only the dialog.
        licensing.finish();
    }

}
