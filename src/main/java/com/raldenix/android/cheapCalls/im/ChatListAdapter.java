/*
 * Binds each row of the chat conversations cursor to a chat_list_row view: partner name, a
 * shortened preview of the last text, its time, the message counts, a new-message marker and a
 * contact badge with photo. Names and photo ids come from the app database's contact lookup by
 * sender number, and photos load through the shared ContactImageLoader. As the list's scroll
 * listener, it pauses that loader during a fling and resumes it otherwise.
 */
package com.raldenix.android.cheapCalls.im;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.support.v4.widget.ResourceCursorAdapter;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.QuickContactBadge;
import android.widget.TextView;

import com.raldenix.android.cheapCalls.R;
import com.raldenix.android.cheapCalls.support.CheapCallsDatabase;
import com.raldenix.android.cheapCalls.support.ContactImageLoader;
import com.raldenix.android.cheapCalls.support.ContactInfo;

public class ChatListAdapter extends ResourceCursorAdapter
        implements AbsListView.OnScrollListener {

    CheapCallsDatabase database;
    ContactImageLoader imageLoader;

    public ChatListAdapter(Context context, int layout, Cursor c, ContactImageLoader imageLoader) {
        super(context, layout, c, true);
        // Helper used for the per-row contact lookup in bindView.
        database = new CheapCallsDatabase(context);
        this.imageLoader = imageLoader;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(
                R.layout.chat_list_row, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        // Matched by position to view_ids: sender to the title, text to the preview, receivedtime
        // to the time and count to the counter.
        String[] columnnames = { "sender",
                "text", "receivedtime", "count"};
        int[] view_ids = new int[] {R.id.message_title, R.id.message_text,R.id.message_time, R.id.message_count};

        String name = "";

        TextView tvTitle = (TextView) view.findViewById(view_ids[0]);
        String sender = cursor.getString(cursor.getColumnIndex(columnnames[0]));
        ContactInfo contactInfo = database.lookupContact(sender);
        // Falls back to the raw sender number when no contact matches or the contact has no name.
        if (contactInfo!=null && contactInfo.name!=null){
            name = contactInfo.name ;
        } else {
            name = sender;
        }
        tvTitle.setText(name == null ? sender : name);

        TextView tvText = (TextView) view.findViewById(view_ids[1]);
        String messageText = cursor.getString(cursor.getColumnIndex(columnnames[1]));
        try {
            // The regex matches a literal backslash followed by n, so escaped line breaks show as
            // commas; a null text throws inside the try and stays null.
            messageText = messageText.replaceAll("\\\\n", ", ");

            // Texts longer than 60 characters are cut to their first 50 plus " ...", e.g. a
            // 61-character text shows 50 characters and the ellipsis; 60 or fewer show whole.
            if (messageText.length() > 60)
                messageText = messageText.substring(0, 50) + " ...";
        }catch(Exception e){
        }
        tvText.setText(EmoticonHelper.buildSpannable(context, messageText));

        // A null or empty preview hides the text view entirely.
        if (TextUtils.isEmpty(messageText))
            tvText.setVisibility(View.GONE);
        else
            tvText.setVisibility(View.VISIBLE);

        TextView tvTime = (TextView) view.findViewById(view_ids[2]);

        long timeSent = 0;
        String messageTime =
                cursor.getString(cursor.getColumnIndex(columnnames[2]));
        try {
            // The stored value is read as seconds and scaled to the milliseconds DateFormat takes,
            // e.g. "1400000000" becomes 1400000000000; unparsable text leaves timeSent at 0.
            timeSent = Long
                    .parseLong(messageTime) * 1000;
        } catch (NumberFormatException e) {
        }

        tvTime.setText(DateFormat
                .format(context.getResources().getString(
                        R.string.datetime_format), timeSent));

        // Hidden only when the column is empty; an unparsable value is still shown, formatted from
        // 0.
        if (TextUtils.isEmpty(messageTime))
            tvTime.setVisibility(View.GONE);
        else
            tvTime.setVisibility(View.VISIBLE);

        TextView tvCount = (TextView) view.findViewById(view_ids[3]);
        int unreadMessagesCount = 0;
        try{
            // Column 7 is read by position as the unread count; a null or non-numeric value leaves
            // it at 0.
            unreadMessagesCount = Integer.parseInt(cursor.getString(7));
        }catch(Exception e){}

        // With unread messages the counter reads unread / total, e.g. 3 unread and a count of 12
        // give "3 / 12"; otherwise only the count column is shown.
        String count = (unreadMessagesCount>0 ? (cursor.getString(7)+" / ") : "") + cursor.getString(cursor.getColumnIndex(columnnames[3]));
        tvCount.setText(count);
        if (TextUtils.isEmpty(count))
            tvCount.setVisibility(View.GONE);
        else
            tvCount.setVisibility(View.VISIBLE);

        ImageView imvIsnew = (ImageView) view
                .findViewById(R.id.message_is_new);
        // The new-message marker follows the same unread count as the counter.
        if (unreadMessagesCount>0){
            imvIsnew.setVisibility(View.VISIBLE);
        } else {
            imvIsnew.setVisibility(View.GONE);
        }

        QuickContactBadge badge = (QuickContactBadge) view.findViewById(R.id.badge);
        badge.assignContactFromPhone(sender, false);

        // Removes phone and contact MIME types from the badge's quick-contact actions.
        badge.setExcludeMimes(new String[] { ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, ContactsContract.Contacts.CONTENT_ITEM_TYPE });

        // With no matched contact, 0 is passed as the photo id.
        long photoId = contactInfo!=null?contactInfo .photoId : 0;
        imageLoader.loadImage(badge, photoId);

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Any other state, idle or touch scrolling, resumes loading.
        if (scrollState == SCROLL_STATE_FLING) {
            imageLoader.pause();
        } else {
            imageLoader.resume();
        }
    }
}
