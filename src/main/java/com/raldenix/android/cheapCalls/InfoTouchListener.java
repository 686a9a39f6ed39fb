package com.raldenix.android.cheapCalls;

import android.view.MotionEvent;
import android.view.View;

/**
 * Listener that gives the touched view the focus.
 */
class InfoTouchListener implements View.OnTouchListener {
    
    //================================= MEMBER CONSTANTS ===================================

    private final Info info;

    //==================================== CONSTRUCTORS ====================================

    InfoTouchListener(Info info) {
        this.info = info;
    }

    //==================================== OVERRIDDEN METHODS ====================================

    /**
     * Request the focus on touch down and up; the event is not consumed.
     */
    @Override
    public boolean onTouch(View view, MotionEvent me) {
        // Focus is requested on down and up only. Returning false leaves the touch to the view's
        // own handling as well.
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
