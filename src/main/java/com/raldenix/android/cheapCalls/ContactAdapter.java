package com.raldenix.android.cheapCalls;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.raldenix.android.cheapCalls.support.ContactUtils;

/**
 * An adapter that shows the phone numbers of a contact with their type.
 */
class ContactAdapter extends SimpleCursorAdapter {

    //================================= MEMBER CONSTANTS ===================================

    private final Contact contact;

    //==================================== CONSTRUCTORS ====================================

    /**
     * Instantiate an adapter.
     */
    public ContactAdapter(Contact contact, Context context, int template, Cursor cursor, String[] columns, int[] rowIDs) {
        // The Contact is kept so that newView can inflate rows through its layout inflater.
        super(context, template, cursor, columns, rowIDs);
        this.contact = contact; 
    }

    //==================================== OVERRIDDEN METHODS ====================================

    /**
     * Bind the view to a cursor result.
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        // Get the GUI widgets fromt the view
        TextView numberView = (TextView) view.findViewById(R.id.contact_number);
        // Both ids must exist in R.layout.contact_row, the layout newView inflates. Otherwise
        // findViewById returns null here.
        TextView typeView = (TextView) view.findViewById(R.id.contact_number_type);
        
        // Set values in the view
        numberView.setText(cursor.getString(cursor.getColumnIndex(Phone.NUMBER)));
        // Phone.NUMBER above is looked up by name, so the cursor's query must select that column.
        typeView.setText(ContactUtils.getPhoneTypeLabel(context, cursor));
        
    }

    /**
     * Inflate a new view and return it.
     */
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Rows are inflated without a parent, using the Contact screen's inflater. bindView fills
        // them in later.
        return contact.getLayoutInflater().inflate(R.layout.contact_row, null);
    }

}
