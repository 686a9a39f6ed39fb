package com.raldenix.android.cheapCalls.layout;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AlphabetIndexer;
import android.widget.QuickContactBadge;
import android.widget.ResourceCursorAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.raldenix.android.cheapCalls.R;
import com.raldenix.android.cheapCalls.support.ContactImageLoader;
import com.raldenix.android.cheapCalls.support.ContactUtils;

/**
 * Cursor adapter that shows contacts with their badges, indexed alphabetically
 * by display name. Photo loading is paused while the list is flinging.
 */
public class ContactsCursorAdapter extends ResourceCursorAdapter implements AbsListView.OnScrollListener, SectionIndexer {
    private AlphabetIndexer alphabetIndexer;
    private ContactImageLoader photoLoader;

    /**
     * c must not be null, since its column index is read here. The cursor must be sorted by
     * display name or the indexer's letter sections point at the wrong rows.
     */
    public ContactsCursorAdapter(Context context, int layout, Cursor c, ContactImageLoader photoLoader) {
        // Passing true asks the adapter to requery when the cursor's content changes.
        super(context, layout, c, true);
        this.photoLoader = photoLoader;
        alphabetIndexer = new AlphabetIndexer(c, c.getColumnIndex(Contacts.DISPLAY_NAME), "ABCDEFGHIJKLMNOPQRSTUVWXYZ");
    }

    /**
     * Binds the display name column to the name text view and the contact
     * lookup URI and photo to the badge.
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The holder is attached in newView, so only views made there can be bound here.
        final ContactsViewHolder holder = (ContactsViewHolder) view.getTag();

        // The holder's buffer is reused on every bind, so no String is allocated per row.
        cursor.copyStringToBuffer(cursor.getColumnIndex(Contacts.DISPLAY_NAME), holder.nameBuffer);
        // Only sizeCopied chars are valid, because the array can still hold a longer name from an
        // earlier row.
        int size = holder.nameBuffer.sizeCopied;

        // Columns 6 and 0 here and column 5 below are fixed positions in the query's projection,
        // so reordering it breaks these reads.
        Uri lookupUri = ContactUtils.getLookupUri(cursor, 6, 0);
        holder.nameView.setText(holder.nameBuffer.data, 0, size);
        holder.badgeView.assignContactUri(lookupUri);
        // Phone and contact item types are left out of the badge's quick actions.
        holder.badgeView.setExcludeMimes(new String[]{Phone.CONTENT_ITEM_TYPE,Contacts.CONTENT_ITEM_TYPE});

        long photoId = 0;
        // A null photo id column is passed on as 0.
        if (!cursor.isNull(5)) {
            photoId = cursor.getLong(5);
        }
        photoLoader.loadImage(holder.badgeView, photoId);
    }

    /**
     * The indexer follows the new cursor, so it never reads the old one closed by changeCursor.
     */
    @Override
    public Cursor swapCursor(Cursor newCursor) {
        alphabetIndexer.setCursor(newCursor);
        return super.swapCursor(newCursor);
    }

    @Override
    public int getPositionForSection(int section) {
        return this.alphabetIndexer.getPositionForSection(section);
    }

    @Override
    public int getSectionForPosition(int position) {
        return this.alphabetIndexer.getSectionForPosition(position);
    }

    @Override
    public Object[] getSections() {
        return this.alphabetIndexer.getSections();
    }

    /**
     * Inflates a view for a new list item.
     */
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        final View view = super.newView(context, cursor, parent);

        // Placing all of the view lookups in the newView() method means they
        // will only be called once, when the view is created.
        final ContactsViewHolder holder = new ContactsViewHolder();

        // The name view is assigned to its TextView instance in the view holder
        try {
            // A failed lookup or cast is only logged and leaves nameView null.
            holder.nameView = (TextView) view.findViewById(R.id.name);
        } catch (Exception e) {
            Log.d("CHEAP_CALLS", "ContactsListAdapter - try to find name R.id.name in " + view.toString() + " but Exception is comming: " + e.getLocalizedMessage());
        }

        holder.badgeView = (QuickContactBadge) view.findViewById(R.id.badge);

        // The view holder is assigned to the view as a tag, so it can easily
        // be retrieved in bindView();
        view.setTag(holder);

        return view;
    }

    /**
     * Required by the interface; nothing is done on each scroll step.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Photo loads stop during a fling and restart once the list is idle or scrolled by touch.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
            photoLoader.pause();
        } else {
            photoLoader.resume();
        }

    }
}
