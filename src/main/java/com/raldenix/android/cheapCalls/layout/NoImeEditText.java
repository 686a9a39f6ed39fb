package com.raldenix.android.cheapCalls.layout;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.EditText;

public class NoImeEditText extends EditText {

    /**
     * An edit text view which never shows the input keyboard
     */
    public NoImeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        setCursorVisible(false);
        // setTextIsSelectable exists from API 11. Older versions only hide the cursor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setTextIsSelectable(true);
        }
    }

    @Override
    public boolean onCheckIsTextEditor() {
        // always return false in order to avoid that a virtual keyboard pops up
        return false;
    }
}
