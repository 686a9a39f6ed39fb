package com.raldenix.android.cheapCalls.im;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raldenix.android.cheapCalls.R;
import com.raldenix.android.cheapCalls.support.CheapCallsDatabase;
import com.raldenix.android.cheapCalls.support.Session;
import com.raldenix.android.cheapCalls.backend.BackendResult;

/**
 * Binds one chat message row per cursor row. The field senderNumber is overwritten on every bind,
 * so it holds the value of the row bound last; messageId holds the message being acknowledged.
 */
public class ChatMessageAdapter extends CursorAdapter {
    /**
     * showResult reads this field when the acknowledgement finishes. It is set only when a task
     * starts, and no other task starts while one runs, so it holds the acknowledged message.
     */
    String messageId;
    Context context;
    String senderNumber;

    private LayoutInflater inflater;
    private StatusFetchTask statusTask;

    public ChatMessageAdapter(Context context, Cursor cursor, boolean autoRequery) {
        super(context, cursor, autoRequery);
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public Context getContext() {
        return context;
    }

    /**
     * On success, marks the acknowledged message (messageId) as read in the local database. On
     * failure, shows the result text as a toast.
     */
    public void showResult(BackendResult result) {
        if (result.isSuccess()) {
            new CheapCallsDatabase(context).markChatMessageRead(messageId);
        } else {
            Toast.makeText(context, result.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The tag is the msgid string. MessageContextMenuListener parses it with Integer.parseInt,
        // so it must be a numeric string.
        view.setTag(cursor.getString(cursor.getColumnIndex("msgid")));

        // Remember the sender of the message
        senderNumber = cursor.getString(cursor.getColumnIndex("sender"));

        // Load context menu
        view.setOnCreateContextMenuListener(new MessageContextMenuListener(this, cursor, context));

        // Load title if the message has it.
        TextView title = (TextView) view.findViewById(R.id.message_title);
        String headerTitle = cursor.getString(cursor.getColumnIndex("title"));
        if (!TextUtils.isEmpty(headerTitle)) {
            // The regex matches a literal backslash followed by "n", and the replacement is a real
            // newline. For example, the six characters a\nb become "a", a line break, then "b".
            title.setText(EmoticonHelper.buildSpannable(context, headerTitle.replaceAll("\\\\n", "\\\n")));
            title.setVisibility(View.VISIBLE);
        } else {
            title.setVisibility(View.GONE);
        }

        TextView body;
        body = (TextView) view.findViewById(R.id.message_text);
        body.setText(EmoticonHelper.buildSpannable(context, cursor.getString(cursor.getColumnIndex("text")).replaceAll("\\\\n", "\\\n")));
        String direction = cursor.getString(cursor.getColumnIndex("type"));
        // Only "IN", in any case, counts as incoming. A null or unknown type is treated as
        // outgoing.
        boolean isOutgoing = !"IN".equalsIgnoreCase(direction);
        body.setBackgroundResource(isOutgoing ? R.drawable.bubble_yellow : R.drawable.bubble_white);

        LinearLayout messageWrapper = (LinearLayout) view.findViewById(R.id.message_wrapper);
        // Outgoing bubbles sit on the left and incoming bubbles on the right.
        messageWrapper.setGravity(isOutgoing ? Gravity.LEFT : Gravity.RIGHT);

        TextView time;
        time = (TextView) view.findViewById(R.id.message_time);
        String receivedTime = cursor.getString(cursor.getColumnIndex("receivedtime"));
        // receivedtime holds seconds, and DateFormat needs milliseconds. For example, "1700000000"
        // becomes 1700000000000. A null or non-numeric value leaves ts at 0.
        long ts = 0;
        try {
            ts = Long.parseLong(receivedTime) * 1000;
        } catch (NumberFormatException e) {
        }
        long msgRowId = cursor.getLong(cursor.getColumnIndex("_id"));
        time.setText(DateFormat.format("dd. MM. yyyy kk:mm:ss", ts));
        // With no receivedtime, the formatted text is still set but the time view is hidden.
        if (TextUtils.isEmpty(receivedTime)) {
            time.setVisibility(View.GONE);
        } else {
            time.setVisibility(View.VISIBLE);
        }

        // Show the delivery status of outgoing messages
        TextView statusText = (TextView) view.findViewById(R.id.message_status);
        String status = cursor.getString(cursor.getColumnIndex("status"));

        ImageView sendStatus = (ImageView) view.findViewById(R.id.message_send_status_image);
        ImageView readStatus = (ImageView) view.findViewById(R.id.message_read_status_image);
        // Incoming messages and rows without a status show none of the three indicators.
        if (TextUtils.isEmpty(status) || "IN".equalsIgnoreCase(direction)) {
            statusText.setVisibility(View.GONE);
            sendStatus.setVisibility(View.GONE);
            readStatus.setVisibility(View.GONE);
        } else {
            statusText.setVisibility(View.VISIBLE);
            sendStatus.setVisibility(View.VISIBLE);
            readStatus.setVisibility(View.VISIBLE);
            switch (status) {
                case "TOSEND":
                    statusText.setText("Sending ...");
                    // Inactive
                    sendStatus.setImageResource(R.drawable.thumps_up_gray);
                    readStatus.setImageResource(R.drawable.eye_gray);
                    break;
                case "RECEIVED":
                    statusText.setText("Received");
                    // Green
                    sendStatus.setImageResource(R.drawable.thumps_up_green);
                    readStatus.setImageResource(R.drawable.eye_gray);
                    break;
                case "SENDERR":
                    // Red thumbsup
                    sendStatus.setImageResource(R.drawable.thumps_up_red);
                    readStatus.setImageResource(R.drawable.eye_gray);
                    statusText.setText("Sending error!");
                    break;
                case "SEND":
                    statusText.setText("Send");
                    // Green thumbsup
                    sendStatus.setImageResource(R.drawable.thumps_up_green);
                    readStatus.setImageResource(R.drawable.eye_gray);
                    break;
                case "READ":
                    statusText.setText("Read");
                    // Green thumbsup and eye
                    sendStatus.setImageResource(R.drawable.thumps_up_green);
                    readStatus.setImageResource(R.drawable.eye_color);
                    break;
                default:
                    statusText.setText("");
                    sendStatus.setImageResource(R.drawable.thumps_up_gray);
                    readStatus.setImageResource(R.drawable.eye_gray);
                    break;
            }
            // This branch always ends with the indicators INVISIBLE. They keep their space in the
            // layout but are not drawn.
            statusText.setVisibility(View.INVISIBLE);
            sendStatus.setVisibility(View.INVISIBLE);
            readStatus.setVisibility(View.INVISIBLE);
        }

        ImageButton sendError = (ImageButton) view.findViewById(R.id.send_error);

        // A null status, as the isEmpty check above allows, is neither SENDERR nor READ.
        if ("SENDERR".equals(status)) {
            sendError.setVisibility(View.VISIBLE);
            // The adapter is passed as both owner and adapter.
            sendError.setOnClickListener(new ResendClickListener(this, context, this, msgRowId, sendError));
        } else {
            sendError.setVisibility(View.GONE);
        }

        // Acknowledge unread incoming messages
        // Only incoming messages that are not yet READ are acknowledged. An AsyncTask can execute
        // only once, so a finished task is replaced. While a task is running, later binds skip
        // their acknowledgement.
        if (!"READ".equals(status) && !isOutgoing) {
            if (statusTask == null || statusTask.isFinished()) {
                statusTask = new StatusFetchTask(this);
            }
            if (!statusTask.isRunning() && !statusTask.isFinished()) {
                messageId = cursor.getString(cursor.getColumnIndex("msgid"));
                statusTask.execute(Session.getToken(context), messageId);
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return super.getView(position, convertView, parent);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // attachToRoot is false because the list view attaches the row itself.
        return inflater.inflate(R.layout.chat_messages_row, parent, false);
    }
}
