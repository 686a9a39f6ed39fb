/*
 * Wraps a contacts cursor and, when filtering is on, shows only some of its rows by remapping
 * positions. refreshFilteredPositions builds that subset from two fresh provider queries. It first
 * gathers a key from each phone row whose number passes PhoneNumbers.isRawNumberOutsideRegion for
 * the device country, then records the positions of contact rows whose column at nameIndex is in
 * that set. The positions come from its own query, so they line up with the wrapped cursor only if
 * that cursor uses the same projection, where clause and sort order as queryContacts.
 */
package com.raldenix.android.cheapCalls.support;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.HashSet;

public class FilteredContactCursor extends CursorWrapper {
    private boolean filtered = false;
    /**
     * A value of 0 means the positions were never computed; applyFilter uses this to force the
     * first computation even when filtering stays off.
     */
    private long nextRefreshTime = 0;
    private Cursor cursor;
    private ArrayList filteredPositions;
    private ContentResolver contentResolver;
    private Context context;

    public FilteredContactCursor(Cursor cursor, ContentResolver contentResolver, Context context) {
        super(cursor);
        this.cursor = cursor;
        this.filteredPositions = new ArrayList();

        this.contentResolver = contentResolver;
        this.context = context;
    }

    private Cursor queryContacts() {
        final String where = "((display_name NOTNULL) AND (has_phone_number = 1) AND (display_name != ''))";
        return contentResolver.query(
                ContactsContract.Contacts.CONTENT_URI,
                ContactUtils.CONTACT_PROJECTION,
                where,
                // Only need selectionArgs when '?'s are used in where
                null,
                //sort by name
                "display_name COLLATE LOCALIZED ASC"
        );
    }

    private void refreshFilteredPositions() {
        long currentTime = System.currentTimeMillis();
        if (currentTime < nextRefreshTime) {
            return; // Only recompute the positions if it's been 5 mins since the last computation.
        }
        String country = CallUtils.getCountry(context);

        // Step 1: Collect the keys of the phone entries that pass the number check.
        Cursor cursor = ContactUtils.queryPhones(context);
        HashSet localizedNumbers = new HashSet<String>();
        int numberPosition = 5;

        while (cursor.moveToNext()) {
            if (PhoneNumbers.isRawNumberOutsideRegion(country, cursor.getString(numberPosition))) {
                localizedNumbers.add(cursor.getString(3));
            }
        }

        cursor.close();

        // Step 2: Map the collected keys to their positions in the full contacts cursor.
        Cursor fullCursor = queryContacts();
        ArrayList positions = new ArrayList();
        int nameIndex = 6;

        while (fullCursor.moveToNext()) {
            if (localizedNumbers.contains(fullCursor.getString(nameIndex))) {
                positions.add(fullCursor.getPosition());
            }
        }

        fullCursor.close();
        this.filteredPositions = positions;
        nextRefreshTime = currentTime + 300000;
    }

    /**
     * Only sets the flag and rewinds; it never recomputes, so turning filtering on before any
     * applyFilter call shows zero rows.
     */
    public void setFiltered(boolean shouldFilter) {
        this.filtered = shouldFilter;
        if (!cursor.isClosed() && filtered) {
            cursor.moveToFirst();
        }
    }

    public boolean isFiltered() {
        return this.filtered;
    }

    public void applyFilter(boolean shouldFilter) {
        this.filtered = shouldFilter;
        // Recomputes when filtering is turned on, or on the very first call even with filtering
        // off, then rewinds to the first row.
        if (!cursor.isClosed() && (filtered || 0 == nextRefreshTime)) {
            refreshFilteredPositions();
            cursor.moveToFirst();
        }
    }

    @Override
    public int getCount() {
        return filtered ? filteredPositions.size() : super.getCount();
    }

    @Override
    public boolean moveToPosition(int position) {
        if (!filtered) {
            return super.moveToPosition(position);
        }

        // Example: with positions [2, 7], moveToPosition(1) moves the wrapped cursor to row 7, and
        // moveToPosition(2) returns false.
        if (position >= 0 && position < filteredPositions.size()) {
            return super.moveToPosition((Integer) filteredPositions.get(position));
        } else {
            return false;
        }
    }
}
