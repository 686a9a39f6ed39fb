/*
 * View cache for one billing row, filled by BillingAdapter and stored as the row's tag.
 */
package com.raldenix.android.cheapCalls.layout;

import android.widget.ImageView;
import android.widget.TextView;

public class BillingRowHolder {

    TextView name;
    TextView time;
    TextView minutes;
    TextView amount;
    ImageView validIcon;
}
