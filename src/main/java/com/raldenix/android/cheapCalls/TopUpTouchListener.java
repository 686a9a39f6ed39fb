package com.raldenix.android.cheapCalls;

import android.view.MotionEvent;
import android.view.View;

/**
 * Listener that gives the touched view the focus.
 */
class TopUpTouchListener implements View.OnTouchListener {
    
    //================================= MEMBER CONSTANTS ===================================

    private final ExternalTopUp topUp;

    //==================================== CONSTRUCTORS ====================================

    TopUpTouchListener(ExternalTopUp topUp) {
        this.topUp = topUp;
    }

    //==================================== OVERRIDDEN METHODS ====================================

    /**
     * Request the focus on touch down and up; the event is not consumed.
     */
    @Override
    public boolean onTouch(View view, MotionEvent me) {
        // Focus is requested on both down and up; moves and other actions are ignored. Returning
        // false lets the view still handle the touch itself.
        switch(me.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
                if(!view.hasFocus()) {
                    view.requestFocus();
                }
                break;
        }
        return false;
    }

}
