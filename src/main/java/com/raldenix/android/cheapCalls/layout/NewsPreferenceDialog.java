/*
 * Preference dialog whose positive button resets the last-read news id in AppPrefs and shows a
 * short confirmation toast; other buttons change nothing here.
 */
package com.raldenix.android.cheapCalls.layout;

import android.content.Context;
import android.content.DialogInterface;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.widget.Toast;

import com.raldenix.android.cheapCalls.R;
import com.raldenix.android.cheapCalls.support.AppPrefs;

public class NewsPreferenceDialog extends DialogPreference {

    public NewsPreferenceDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch(which) {
            case DialogInterface.BUTTON_POSITIVE:
                AppPrefs.resetLastReadNewsId(getContext());
                Toast.makeText(getContext(),getContext().getString(R.string.prefs_news_reset),Toast.LENGTH_SHORT).show();
                break;
        }

        // Called after the reset so that DialogPreference still records which button closed the
        // dialog.
        super.onClick(dialog, which);
    }
}
