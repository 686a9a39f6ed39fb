/*
 * Cursor adapter for call log rows. newView inflates the row and caches its two text views in a
 * CallLogRowHolder tag. bindView reads the number, timestamp and lookup key of each row and asks
 * the contacts provider for the display name and phone type label; when these are not found, the
 * number serves as the name and the unknown-type string as the label.
 */
package com.raldenix.android.cheapCalls.layout;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.raldenix.android.cheapCalls.R;

import java.text.DateFormat;
import java.util.Date;

public class CallLogAdapter extends ResourceCursorAdapter {

    public CallLogAdapter(Context context, int layout, Cursor c) {
        super(context, layout, c);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        // The holder is set in newView, so bindView relies on each row view coming from there.
        CallLogRowHolder holder = (CallLogRowHolder) view.getTag();

        if (cursor != null && !cursor.isClosed()) {

            // The cursor must carry columns named number, timestamp and contact_lookup_key;
            // getColumnIndex returns -1 for a missing one.
            String number = cursor.getString(cursor.getColumnIndex("number"));
            String numberType = "";
            String name = "";
            String timeText = "";

            String timeStamp = cursor.getString(cursor.getColumnIndex("timestamp"));

            // The timestamp column holds epoch milliseconds as text; a null or non-numeric value
            // makes parseLong throw NumberFormatException.
            Date timeDate = new Date(Long.parseLong(timeStamp));
            Date todayDate = new Date();
            DateFormat shortDF = DateFormat.getDateInstance();
            DateFormat shortTF = DateFormat.getTimeInstance(DateFormat.SHORT);

            // Formatted date strings are compared, so "today" means the same calendar date in the
            // default time zone.
            timeText = shortDF.format(timeDate);

            // Show the time only if it's today, otherwise show the date
            if (timeText.equals(shortDF.format(todayDate))) {
                timeText = shortTF.format(timeDate);
            }

            ContentResolver cr = context.getContentResolver();

            // This default label is kept unless the phone type lookup below succeeds.
            numberType = context.getString(R.string.contact_list_unknown_phone_type);

            String lookupKey = cursor.getString(cursor.getColumnIndex("contact_lookup_key"));
            Uri contactUri = null;
            if (lookupKey != null) {
                contactUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, Uri.encode(lookupKey));

                String[] projection = new String[]{Phone.DISPLAY_NAME, Phone.HAS_PHONE_NUMBER,};

                Cursor contacts = cr.query(contactUri, projection, null, null, null);

                if (contacts.getCount() > 0) {
                    contacts.moveToFirst();

                    name = contacts.getString(contacts.getColumnIndex(Phone.DISPLAY_NAME));
                    String hasPhoneNumber = contacts.getString(contacts.getColumnIndex(Phone.HAS_PHONE_NUMBER));

                    if (hasPhoneNumber.equals("1")) {
                        String[] projectionN = new String[]{Phone.TYPE,};

                        Cursor nCursor = null;
                        try {
                            Uri uri = Uri.withAppendedPath(Phone.CONTENT_FILTER_URI, Uri.encode(number));
                            // The lookup=? selection keeps only phones of this same contact that
                            // match the number, so the type comes from this contact's entry.
                            nCursor = cr.query(Uri.withAppendedPath(Phone.CONTENT_FILTER_URI, Uri.encode(number)), projectionN, "lookup=?", new String[]{lookupKey}, null);
                        } catch (Exception e) {
                            Log.e("CHEAP_CALLS", "Couldn't find the phone number. Exception happened. " + e.getMessage());
                        }

                        if (nCursor != null && nCursor.getCount()>0) {
                            nCursor.moveToFirst();

                            int type = nCursor.getInt(nCursor.getColumnIndex(Phone.TYPE));
                            // For a custom type with no label of its own, getTypeLabel returns the
                            // passed fallback, here the unknown-type string.
                            numberType = (String) Phone.getTypeLabel(context.getResources(), type, context.getString(R.string.contact_list_unknown_phone_type));
                        }

                        if (nCursor != null) {
                            nCursor.close();
                        }
                    }
                } else {
                    // The lookup key matched no contact, so the raw number stands in as the name.
                    name = number;
                }

                contacts.close();
            } else {
                name = number;
            }

            holder.name.setText(name);

            // The format string receives the number, the type label and the time text, in that
            // order.
            holder.numberTypeTime.setText(String.format(context.getString(R.string.call_log_number_type_time), number, numberType, timeText));
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {

        View view = super.newView(context, cursor, parent);

        CallLogRowHolder holder = new CallLogRowHolder();
        holder.name = (TextView) view.findViewById(R.id.contact_name);
        holder.numberTypeTime = (TextView) view.findViewById(R.id.contact_number_type_time);

        view.setTag(holder);

        return view;
    }
}
