package com.raldenix.android.cheapCalls.layout;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AlphabetIndexer;
import android.widget.QuickContactBadge;
import android.widget.ResourceCursorAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.raldenix.android.cheapCalls.R;
import com.raldenix.android.cheapCalls.support.ContactImageLoader;
import com.raldenix.android.cheapCalls.support.ContactUtils;

/**
 * Cursor adapter that shows contact phone entries with name, phone type,
 * number and badge, indexed alphabetically by name.
 */
public class ContactsDetailAdapter extends ResourceCursorAdapter implements SectionIndexer {
    private AlphabetIndexer alphabetIndexer;
    private ContactImageLoader photoLoader;

    /**
     * The cursor must be sorted by the name in column 2 for the letter sections to match the rows.
     */
    public ContactsDetailAdapter(Context context, int layout, Cursor c, ContactImageLoader photoLoader) {
        super(context, layout, c);

        // Set up an indexer based on the display name column supplied to the adapter
        alphabetIndexer = new AlphabetIndexer(c, 2,
                "ABCDEFGHIJKLMNOPQRSTUVWXYZ");

        this.photoLoader = photoLoader;
    }

    /**
     * Binds name, number and phone type to their text views and the contact
     * lookup URI and photo to the badge.
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        final ContactsDetailViewHolder holder = (ContactsDetailViewHolder) view.getTag();

        // Columns 2 and 5 are read by position, so the query's projection must keep name and
        // number there.
        cursor.copyStringToBuffer(2, holder.nameBuffer);
        // Only sizeCopied chars are valid, because the reused buffer may still hold a longer
        // earlier value.
        holder.nameView.setText(holder.nameBuffer.data, 0, holder.nameBuffer.sizeCopied);

        cursor.copyStringToBuffer(5, holder.numberBuffer);
        holder.numberView.setText(holder.numberBuffer.data, 0, holder.numberBuffer.sizeCopied);

        holder.typeView.setText(ContactUtils.getPhoneTypeLabel(context, cursor));

        // Columns 3 and 1 are also passed by position and depend on the same projection order.
        Uri lookupUri = ContactUtils.getLookupUri(cursor, 3, 1);

        QuickContactBadge badge = holder.badgeView;
        badge.assignContactUri(lookupUri);
        // Phone and contact item types are left out of the badge's quick actions.
        badge.setExcludeMimes(new String[]{Phone.CONTENT_ITEM_TYPE,Contacts.CONTENT_ITEM_TYPE});

        long photoId = 0;
        // A null photo id column is passed on as 0.
        if (!cursor.isNull(4)) {
            photoId = cursor.getLong(4);
        }

        photoLoader.loadImage(badge, photoId);
    }

    /**
     * Sections are the 26 letters A to Z, and positions count cursor rows.
     */
    @Override
    public int getPositionForSection(int sectionIndex) {
        return alphabetIndexer.getPositionForSection(sectionIndex);
    }

    @Override
    public int getSectionForPosition(int position) {
        return alphabetIndexer.getSectionForPosition(position);
    }

    @Override
    public Object[] getSections() {
        return alphabetIndexer.getSections();
    }

    /**
     * Inflates a view for a new list item.
     */
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        final View view = super.newView(context, cursor, parent);

        // Placing all of the view lookups in the newView() method means they
        // will only be called once, when the view is created.
        final ContactsDetailViewHolder holder = new ContactsDetailViewHolder();

        // The name, phone type, and phone number views are assigned to their
        // TextView instances in the view holder
        holder.nameView = (TextView) view.findViewById(R.id.name);
        holder.typeView = (TextView) view.findViewById(R.id.type);
        holder.numberView = (TextView) view.findViewById(R.id.number);


        holder.badgeView = (QuickContactBadge) view.findViewById(R.id.badge);

        // The view holder is assigned to the view as a tag, so it can easily
        // be retrieved in bindView();
        view.setTag(holder);

        return view;
    }
}
