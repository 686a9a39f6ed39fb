/*
 * Shows and edits one conversation kept in the local CheapCallsDatabase. onCreate works out the
 * partner from the arguments, onCreateView wires the compose box with its input filter and SMS
 * counter, and onViewCreated loads the partner's messages into a ChatMessageAdapter. While the
 * fragment is resumed a ChatPollerRunnable thread runs, stopped through isPolling, and a
 * ConversationInfoTask loads the prices and partner kind that onTextCostsLoaded applies. Sending
 * stores a TOSEND row and reloads the list. The delete results reach onMessageDeleted and
 * onMessagesDeleted, which drop the rows locally only on success. Every reload goes through
 * refreshMessages, which swaps the adapter's cursor.
 */
package com.raldenix.android.cheapCalls.im;

import android.app.AlertDialog;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ListFragment;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.raldenix.android.cheapCalls.R;
import com.raldenix.android.cheapCalls.backend.BackendResult;
import com.raldenix.android.cheapCalls.backend.BackendResultItems;
import com.raldenix.android.cheapCalls.backend.User;
import com.raldenix.android.cheapCalls.background.BackendClient;
import com.raldenix.android.cheapCalls.support.AppPrefs;
import com.raldenix.android.cheapCalls.support.CheapCallsDatabase;
import com.raldenix.android.cheapCalls.support.ContactUtils;
import com.raldenix.android.cheapCalls.support.PhoneNumbers;
import com.raldenix.android.cheapCalls.support.Session;

import java.util.ArrayList;

/**
 * One conversation: the messages with one partner number, a compose box with an SMS part counter
 * and the emoticon picker, and deleting one or all messages. A sent message is stored as TOSEND;
 * the poller's next fetch posts it. Arguments: "chatpartner_number", or "chatpartner_lookup_uri"
 * of a contact.
 */
public class ChatDetailFragment extends ListFragment {

    /**
     * GSM 7-bit default alphabet (one septet each) and its extension table (two septets each).
     */
    private static final String GSM_CHARS = "@£$¥èéùìòÇ\nØø\rÅåΔ_ΦΓΛΩΠΨΣΘΞÆæßÉ !\"#¤%&'()*+,-./0123456789:;<=>?"
            + "¡ABCDEFGHIJKLMNOPQRSTUVWXYZÄÖÑÜ§¿abcdefghijklmnopqrstuvwxyzäöñüà";
    private static final String GSM_EXTENDED_CHARS = "^{}\\[~]|€\f";

    /**
     * The last local msgid handed out. Each new message gets a lower one, below zero, so it meets
     * neither a server id nor another local one on the UNIQUE msgid column.
     */
    private static long lastLocalId;

    ChatDetailUpdateTask updateTask;
    ChatDetailLoadTask loadTask;
    /**
     * The msgid sent with a delete (one message) or delete all.
     */
    String messageId;
    /**
     * Null or empty until known; a contact with several numbers gets a partner only after a pick,
     * and until then sendMessage offers the choice.
     */
    String recipientNumber;
    /**
     * The numbers of the contact the chat was opened for; null when opened with a number.
     */
    BackendResultItems phoneNumbers;
    /**
     * True from onResume to onPause; the poller thread started in onResume checks it.
     */
    boolean isPolling;
    /**
     * The cursor last loaded from the database, possibly not shown yet; refreshMessages hands it
     * to the adapter.
     */
    Cursor messages;
    /**
     * The cursor the adapter shows, which onDestroy closes; earlier cursors are closed by
     * changeCursor.
     */
    Cursor messagesCursor;
    CheapCallsDatabase messageDatabase;
    /**
     * The three delay fields are always reset together to 1, 0 and 1, in onResume and after each
     * send.
     */
    int pollDelay = 1;
    int previousDelay = 0;
    int currentDelay = 1;
    BackendClient chatClient;
    /**
     * Made in onCreate on the main thread, so runnables posted to it run there.
     */
    Handler handler;
    EditText messageInput;
    /**
     * The same view as numberView, set in onCreateView.
     */
    TextView recipientInput;
    TextView numberView;
    /**
     * Set for an internal partner, whose messages are not SMS and may carry any character.
     */
    boolean allowSurrogates;
    View sendButton;
    TextView smsCountText;
    /**
     * The three labels stay empty until onTextCostsLoaded gets a price.
     */
    String oneSmsLabel = "";
    String twoSmsLabel = "";
    String threeSmsLabel = "";

    /**
     * "int" for an internal partner, else "sms"; sent as the message type.
     */
    private String format = "sms";
    /**
     * Also called by hand to recompute the label without an edit.
     */
    private SmsCounterWatcher smsCounter;
    /**
     * Kept so a running task is reused and so onDestroy can detach it.
     */
    private ConversationInfoTask infoTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        messageDatabase = new CheapCallsDatabase(getActivity());
        chatClient = BackendClient.getInstance(getActivity().getApplicationContext());
        handler = new Handler();

        // May be null; it stays the partner unless a contact with exactly one number replaces it
        // below.
        recipientNumber = getArguments().getString("chatpartner_number");
        String lookupUri = getArguments().getString("chatpartner_lookup_uri");
        if (lookupUri != null) {
            phoneNumbers = new BackendResultItems();
            // All numbers of the contact as the contact lists them; only the single-number case is
            // normalized below.
            phoneNumbers.setItems(new ArrayList(ContactUtils.loadContactInfo(getActivity(), Uri.parse(lookupUri)).getPhoneNumbers()));
            // A single number is the partner. With several, one is picked on sending.
            if (phoneNumbers.getItems().size() == 1) {
                recipientNumber = PhoneNumbers.normalizeNumber((String) phoneNumbers.getItems().get(0));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat_detail, container, false);

        // The partner number view serves both send listeners.
        numberView = (TextView) view.findViewById(R.id.chat_partner_number);
        recipientInput = numberView;
        numberView.setText(recipientNumber);

        messageInput = (EditText) view.findViewById(R.id.chat_message_input);
        sendButton = view.findViewById(R.id.chat_send_button);
        smsCountText = (TextView) view.findViewById(R.id.chat_sms_count);

        // Replaces any filters set by the layout with the single SurrogateCharFilter.
        messageInput.setFilters(new InputFilter[]{new SurrogateCharFilter(this)});
        smsCounter = new SmsCounterWatcher(this);
        messageInput.addTextChangedListener(smsCounter);
        // The empty box: send disabled, the one-part label shown.
        smsCounter.onTextChanged(messageInput.getText(), 0, 0, 0);

        // onButtonClick uses the same listener type, so both paths send the same way.
        sendButton.setOnClickListener(new SendClickListener2(this));
        view.findViewById(R.id.chat_emoticon_button).setOnClickListener(new EmoticonButtonListener(this));

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Loaded on the main thread; this first cursor serves as both messages and messagesCursor.
        messages = messageDatabase.getChatMessagesBySender(recipientNumber);
        messagesCursor = messages;
        ChatMessageAdapter adapter = new ChatMessageAdapter(getActivity(), messagesCursor, true);
        // The observer watches the adapter, so every later changeCursor notifies it too.
        adapter.registerDataSetObserver(new ScrollToLatestObserver(this));
        setListAdapter(adapter);
        getListView().setOnItemClickListener(new CursorItemClickListener(this));
        // Posted to the main thread's queue, so it runs only after onViewCreated and the rest of
        // the current setup return.
        handler.post(new ScrollToBottomRunnable(this));

        // A contact without any number cannot be written to.
        if (phoneNumbers != null && phoneNumbers.getItems().isEmpty()) {
            // The dialog cannot be cancelled, so the only way out is OK and its
            // FinishActivityListener.
            new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.chat_no_number)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, new FinishActivityListener(this))
                    .show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Fast polling again from the start.
        pollDelay = 1;
        previousDelay = 0;
        currentDelay = 1;
        isPolling = true;
        // A new thread starts on each resume; the delay fields were reset just before, so it
        // begins at the start delay.
        new Thread(new ChatPollerRunnable(this)).start();

        // Without a partner the costs wait for onRecipientChosen, after a number is picked.
        if (!TextUtils.isEmpty(recipientNumber)) {
            loadTextCosts();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The poller thread ends after its current sleep.
        isPolling = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null only when the view was never created.
        if (messagesCursor != null) {
            messagesCursor.close();
        }
        messageDatabase.close();
        // The task is handed null in place of this fragment, whether it is still running or not.
        if (infoTask != null) {
            infoTask.setFragment(null);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // MessageContextMenuListener gives "delete message" the row's msgid as item id and
        // "delete all" the id Menu.NONE.
        if (item.getItemId() != Menu.NONE) {
            // The item id is the row's msgid, so messageId is its decimal text; for example, item
            // id 42 gives "42".
            messageId = String.valueOf(item.getItemId());
            new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.chat_delete_message_confirm)
                    .setPositiveButton(android.R.string.ok, new SendConfirmListener(this))
                    .setNegativeButton(android.R.string.cancel, new CancelDialogListener(this))
                    .show();
        } else {
            // Delete all sends the newest msgid along with the partner number.
            messagesCursor.moveToLast();
            messageId = messagesCursor.getString(messagesCursor.getColumnIndex("msgid"));
            new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.chat_delete_all_confirm)
                    .setPositiveButton(android.R.string.ok, new ResendConfirmListener(this))
                    .setNegativeButton(android.R.string.cancel, new DismissDialogListener(this))
                    .show();
        }
        // Every context item is handled here, so none passes on to other fragments or to the
        // activity.
        return true;
    }

    /**
     * Shows the cursor last loaded into messages.
     */
    void refreshMessages() {
        messagesCursor = messages;
        // changeCursor closes the cursor shown before.
        ((CursorAdapter) getListAdapter()).changeCursor(messages);
    }

    private void loadMessages() {
        // A fresh query on every change, and the adapter takes over its result.
        messages = messageDatabase.getChatMessagesBySender(recipientNumber);
        refreshMessages();
    }

    private void loadTextCosts() {
        // An AsyncTask executes only once, so a finished task is replaced.
        if (infoTask == null || infoTask.isFinished()) {
            infoTask = new ConversationInfoTask(this, recipientNumber);
        }
        // A running task is left to finish; only a task not yet started is executed, with the
        // session token as its one parameter.
        if (!infoTask.isStarted() && !infoTask.isFinished()) {
            infoTask.execute(new String[]{Session.getToken(getActivity())});
        }
    }

    /**
     * Clicks forwarded by ViewClickListener and AltViewClickListener send to the number shown.
     */
    void onButtonClick(View view) {
        // A fresh SendClickListener2 each time, built from this fragment alone.
        new SendClickListener2(this).onClick(view);
    }

    /**
     * Clicks forwarded by AttachClickListener and ComposeClickListener open the emoticon picker.
     */
    void onActionClick(View view) {
        // The clicked view is not used; the picker is tied to messageInput.
        EmoticonHelper.showEmoticonPicker(getActivity(), messageInput);
    }

    /**
     * Sends the typed text to the partner. A contact with several numbers has no partner yet, so
     * a number is picked first and NumberPickListener sends.
     */
    void sendMessage() {
        // With no partner and at most one number, nothing is sent and the typed text stays in the
        // box.
        if (TextUtils.isEmpty(recipientNumber) && phoneNumbers != null && phoneNumbers.getItems().size() > 1) {
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.chat_pick_number_title)
                    .setItems((String[]) phoneNumbers.getItems().toArray(new String[0]), new NumberPickListener(this))
                    .show();
        } else if (!TextUtils.isEmpty(recipientNumber)) {
            sendMessageWithDate(recipientNumber);
        }
    }

    /**
     * Stores the typed text, dated now, as a message to send to number and empties the box.
     */
    void sendMessageWithDate(String number) {
        User user = AppPrefs.getUser(getActivity());
        // Example: at 5000 s with lastLocalId 0 the id is min(-1, -5000) = -5000, and a second
        // message within that second gets min(-5001, -5000) = -5001, so ids only go down. Because
        // the field is static, all chats of the process share it.
        lastLocalId = Math.min(lastLocalId - 1, -(System.currentTimeMillis() / 1000));

        ChatMessage message = new ChatMessage();
        message.setAppContext(getActivity());
        // Replaced by the server's msgid once the message is sent.
        message.setMsgId(String.valueOf(lastLocalId));
        // The same user tag getChatMessagesBySender selects.
        message.setUser(user == null ? "" : user.getRefId());
        message.setSender(number);
        message.setText(messageInput.getText().toString());
        // Seconds since the epoch, the same unit as the time term of the id.
        message.setTime(String.valueOf(System.currentTimeMillis() / 1000));
        message.setType("OUT");
        message.setStatus("TOSEND");
        message.setFormat(format);
        // Written to the database before loadMessages queries it, so the new row shows at once.
        message.saveToDb();

        messageInput.setText("");
        loadMessages();

        // Fast polling, so the next fetch posts the message soon.
        pollDelay = 1;
        previousDelay = 0;
        currentDelay = 1;
    }

    /**
     * A number was picked: it is shown as the partner and its text costs load.
     */
    void onRecipientChosen() {
        numberView.setText(recipientNumber);
        loadTextCosts();
    }

    /**
     * Length of text in GSM 7-bit septets, or -1 when a character has no GSM encoding.
     */
    int getGsmLength(String text) {
        // Example: "A{" gives 1 + 2 = 3; a character found in neither table ends the count at once
        // with -1.
        int length = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Characters are tested one at a time, so a character outside the basic plane, two
            // chars long, finds no match and yields -1.
            if (GSM_CHARS.indexOf(c) >= 0) {
                length++;
            } else if (GSM_EXTENDED_CHARS.indexOf(c) >= 0) {
                length += 2;
            } else {
                return -1;
            }
        }
        return length;
    }

    /**
     * messageId must still hold the id chosen in onContextItemSelected; the row is dropped locally
     * only after the backend reports success.
     */
    void onMessageDeleted(BackendResult result) {
        if (result.isSuccess()) {
            messageDatabase.deleteChatMessage(messageId);
            loadMessages();
        } else {
            // On failure nothing is deleted and the backend's message is shown.
            Toast.makeText(getActivity(), result.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    void onMessagesDeleted(BackendResult result) {
        if (result.isSuccess()) {
            // The rows are removed by partner number, not by messageId.
            messageDatabase.deleteChatMessagesBySender(recipientNumber);
            loadMessages();
        } else {
            Toast.makeText(getActivity(), result.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The text costs: the price labels of one to three SMS parts and whether the partner is
     * internal. Without a reply the labels stay as they were.
     */
    void onTextCostsLoaded(ConversationInfo info) {
        // A null one-part price marks a missing reply; the other labels and the partner kind are
        // then left untouched as well.
        if (info.getPriceSms() != null) {
            oneSmsLabel = info.getPriceSms();
            twoSmsLabel = info.getPriceSmsX2();
            threeSmsLabel = info.getPriceSmsX3();
            // format is used for every later send, so the partner kind holds from here on.
            format = info.isInternal() ? "int" : "sms";
            allowSurrogates = info.isInternal();
        }
        // smsCountText is null before onCreateView; once the views exist the counter is redrawn,
        // so the new labels show without an edit.
        if (smsCountText != null) {
            smsCounter.onTextChanged(messageInput.getText(), 0, 0, 0);
        }
    }
}
