package com.raldenix.android.cheapCalls.layout;

import android.database.CharArrayBuffer;
import android.widget.QuickContactBadge;
import android.widget.TextView;

/**
 * Holds the views and buffers of one contact phone row.
 */
final class ContactsDetailViewHolder {

    /**
     * Basic constructor with mutable CharArrayBuffers.
     */
    public ContactsDetailViewHolder() {
        // 128 is only a starting size, because copyStringToBuffer replaces the array when a value
        // is longer. Each holder owns its own buffers, so rows never share them.
        nameBuffer = new CharArrayBuffer(128);
        typeBuffer = new CharArrayBuffer(128);
        numberBuffer = new CharArrayBuffer(128);
    }

    /**
     * TextView for the contact's phone number
     */
    public TextView numberView;
    /**
     * TextView for the contact's display name
     */
    public TextView nameView;
    /**
     * TextView for the contact's phone type (mobile, work, home, etc)
     */
    public TextView typeView;
    /**
     * QuickContactBadge view for the contact
     */
    public QuickContactBadge badgeView;
    /**
     * A CharArrayBuffer to hold the display name
     */
    public CharArrayBuffer nameBuffer;
    /**
     * a CharArrayBuffer to hold phone type data
     */
    public CharArrayBuffer typeBuffer;
    /**
     * A CharArrayBuffer to hold phone number data.
     */
    public CharArrayBuffer numberBuffer;
}
