/*
 * Caches a message row's title and text views as its tag.
 */
package com.raldenix.android.cheapCalls.layout;

import android.widget.TextView;

public class MessageViewHolder {
    TextView titleView;
    TextView textView;
}
