/*
 * Caches a minutes pack row's four text views and status icon for reuse.
 */
package com.raldenix.android.cheapCalls.layout;

import android.widget.ImageView;
import android.widget.TextView;

public class MinutesPackViewHolder {
    TextView packName;
    TextView validTo;
    TextView minutesTotal;
    TextView minutesLeft;
    ImageView statusIcon;
}
