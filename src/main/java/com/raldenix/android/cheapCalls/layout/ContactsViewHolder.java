package com.raldenix.android.cheapCalls.layout;

import android.database.CharArrayBuffer;
import android.widget.QuickContactBadge;
import android.widget.TextView;

/**
 * Holds the views and the name buffer of one contact row.
 */
final class ContactsViewHolder {
    /**
     * Display name view for the contact
     */
    public TextView nameView;
    /**
     * QuickContactBadge view for the contact
     */
    public QuickContactBadge badgeView;
    /**
     * A CharArrayBuffer to hold the display name
     */
    public CharArrayBuffer nameBuffer = new CharArrayBuffer(128);
}
