package com.raldenix.android.cheapCalls;

import android.content.Intent;
import android.provider.ContactsContract.Contacts;
import android.view.View;
import android.widget.AdapterView;

/**
 * Handles click events on the contacts list.
 */
class ContactClickListener implements AdapterView.OnItemClickListener {
  
    //================================= MEMBER CONSTANTS ===================================

    private final ContactSearchActivity activity;

    //==================================== CONSTRUCTORS ====================================

    ContactClickListener(ContactSearchActivity activity) {
        this.activity = activity;
    }
   
    //==================================== OVERRIDDEN METHODS ====================================
    
    /**
     * Handle click events in the contact list.
     */
    @Override
    public void onItemClick(AdapterView absListView, View view, int position, long id) {
        // Move to wanted position in the cursor
        activity.resultCursor.moveToPosition(position);
        // Get the lookup key
        final String lookupKey = activity.resultCursor
                .getString(activity.resultCursor.getColumnIndex(Contacts.LOOKUP_KEY));
        // Send to contact info screen
        final Intent intent = new Intent(ContactSearchActivity.currentContext, Contact.class);
        // The list position is used as the row in resultCursor, so the list and the cursor must
        // keep the same order. The key is sent under "CONTACT_LOOKUPKEY", and the receiving screen
        // must read that exact name.
        intent.putExtra("CONTACT_LOOKUPKEY", lookupKey);
        activity.startActivity(intent); 
    }

}
