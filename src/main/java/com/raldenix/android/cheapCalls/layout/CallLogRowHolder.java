/*
 * Holds a call log row's name view and its number/type/time view, stored as the row tag.
 */
package com.raldenix.android.cheapCalls.layout;

import android.widget.TextView;

final class CallLogRowHolder {
    public TextView name;
    public TextView numberTypeTime;
}
