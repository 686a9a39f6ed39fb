/*
 * Caches a mode row's CheckedTextView as the row tag for CallModeAdapter.
 */
package com.raldenix.android.cheapCalls.layout;

import android.widget.CheckedTextView;

public class CheckedRowHolder {
    CheckedTextView label;
}
