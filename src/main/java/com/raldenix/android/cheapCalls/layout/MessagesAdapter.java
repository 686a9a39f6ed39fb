/*
 * Lists user messages in a ListView, each row showing the sender's display name looked up in the
 * app database and the message text. Rows are inflated from user_messages_row only when no
 * recycled view is offered, and their child views are cached in a MessageViewHolder tag so later
 * calls only rebind text. Positions index straight into the supplied list.
 */
package com.raldenix.android.cheapCalls.layout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.raldenix.android.cheapCalls.R;
import com.raldenix.android.cheapCalls.backend.UserMessage;
import com.raldenix.android.cheapCalls.support.CheapCallsDatabase;

import java.util.ArrayList;

public class MessagesAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private ArrayList messages;

    public MessagesAdapter(Context context, ArrayList messages) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.messages = messages;
        this.context = context;
    }

    public UserMessage getMessage(int index) {
        return (UserMessage) messages.get(index);
    }

    public int getCount() {
        return messages.size();
    }

    public Object getItem(int position) {
        return getMessage(position);
    }

    public long getItemId(int position) {
        // The id is the position itself, so it does not stay with a message if the list changes.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        MessageViewHolder view;
        // A null convertView means no recycled row is available; otherwise the tag set below is
        // read back, so every row this adapter returns must carry one.
        if (convertView == null) {
            // Get a new instance of the row layout view
            convertView = inflater.inflate(R.layout.user_messages_row, parent, false);

            // Hold the view objects in an object, that way the don't need to be "re-  finded"
            view = new MessageViewHolder();
            view.titleView = (TextView) convertView.findViewById(R.id.message_title);
            view.textView = (TextView) convertView.findViewById(R.id.message_text);
            convertView.setTag(view);
        } else {
            // View is being recycled, retrieve the view objects from the tag
            view = (MessageViewHolder) convertView.getTag();
        }

        // Get the current message
        UserMessage message = (UserMessage) messages.get(position);
        // With a null entry the recycled row keeps whatever texts it last showed.
        if (message != null) {
            // Set the title text
            CheapCallsDatabase mDb = new CheapCallsDatabase(context);
            // A database object is opened and closed on each bind, so the name lookup runs every
            // time a row scrolls into view.
            String caller_name = mDb.getDisplayName(message.getSender(), true);
            mDb.close();
            view.titleView.setText(caller_name);
            // The regex matches a literal backslash followed by n, so stored text like a\nb shows
            // on two lines.
            view.textView.setText(message.getText().replaceAll("\\\\n", "\n"));
        }
        return convertView;
    }
}
