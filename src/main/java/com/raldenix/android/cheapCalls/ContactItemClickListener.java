/*
 * Turns a tap on a phone number row into a call screen launch, passing the chosen number and the
 * contact's lookup key as intent extras.
 */
package com.raldenix.android.cheapCalls;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

class ContactItemClickListener implements AdapterView.OnItemClickListener {
    final Contact contact;

    ContactItemClickListener(Contact contact) {
        this.contact = contact;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list row position is used as the cursor position, so the list must show phoneCursor
        // rows in the same order; for example, row 2 reads cursor row 2.
        contact.phoneCursor.moveToPosition(position);
        // The number is read from the column named "data1".
        String selectedPhoneNumber = contact.phoneCursor.getString(contact.phoneCursor.getColumnIndex("data1"));

        Intent intent = new Intent(Contact.currentContext, Call.class);
	    intent.putExtra("EXTRA_NUMBER_TO_CALL", selectedPhoneNumber);
	    intent.putExtra("CONTACT_LOOKUP_KEY", contact.lookupKey);
	    contact.startActivity(intent);
    }
}
