/*
 * Shows the conversation list and routes a picked conversation to its detail. onCreate checks the
 * inflated layout for a detail container. onItemSelected reads the conversation's sender number
 * from CheapCallsDatabase and then either swaps a ChatDetailFragment into that container or starts
 * ChatDetailActivity; both carry the number under "chatpartner_number". The options menu opens a
 * phone-number dialog for a new chat, whose buttons are handled by listener objects that are
 * handed this activity.
 */
package com.raldenix.android.cheapCalls.im;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.raldenix.android.cheapCalls.R;
import com.raldenix.android.cheapCalls.framework.BaseFragmentActivity;
import com.raldenix.android.cheapCalls.support.CheapCallsDatabase;

/**
 * The conversation list. Where the layout has room for chat_detail_container, a selected
 * conversation opens next to the list (twoPane); otherwise in ChatDetailActivity.
 */
public class ChatListActivity extends BaseFragmentActivity implements ListCallbacks {

    /**
     * Set only in onCreate and never reset, which suffices because each activity instance inflates
     * its layout once; onItemSelected reads it on every selection.
     */
    boolean twoPane;

    /**
     * Starts the list with a plain explicit intent that carries no extras.
     */
    public static void startChatList(Context context) {
        context.startActivity(new Intent(context, ChatListActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_list);

        // This check has to follow setContentView, since findViewById searches the view just
        // inflated; without the container twoPane stays false.
        if (findViewById(R.id.chat_detail_container) != null) {
            twoPane = true;
            // The selected conversation stays marked in the list.
            ((ChatListFragment) getSupportFragmentManager().findFragmentById(R.id.chat_list)).setSelectable(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.chat_list_menu, menu);
        // Returning true lets the inflated menu be shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_new_chat) {
            // The typed number is normalized and opened by NewChatDialogListener.
            EditText input = new EditText(this);
            // TYPE_CLASS_PHONE asks the keyboard for a phone-number layout.
            input.setInputType(InputType.TYPE_CLASS_PHONE);
            // The activity is handed to both button listeners, and to NewChatDialogListener in two
            // places.
            new AlertDialog.Builder(this)
                    .setTitle(R.string.chat_new_chat_title)
                    .setView(input)
                    .setPositiveButton(R.string.chat_new_chat_start, new NewChatDialogListener(this, input, this))
                    .setNegativeButton(android.R.string.cancel, new ChatListDialogListener(this))
                    .show();
            // True marks the item as handled, so the base class does not act on it too.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The new-chat dialog was cancelled: the keyboard its number field opened is closed.
     */
    void onDialogButtonClicked() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The decor view's window token names this activity's window; with flags 0 the keyboard is
        // hidden however it was shown.
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }

    /**
     * id is the conversation row's _id; the chat opens with that row's sender.
     */
    @Override
    public void onItemSelected(long id) {
        // The database is opened for this one lookup and closed before any fragment or activity
        // starts; the number is a plain String, so it outlives the close.
        CheapCallsDatabase database = new CheapCallsDatabase(this);
        String number = database.getChatMessageSender(id);
        database.close();

        if (twoPane) {
            // Both branches use the same key, so the fragment and ChatDetailActivity read one
            // extra name.
            Bundle bundle = new Bundle();
            bundle.putString("chatpartner_number", number);

            ChatDetailFragment chatDetailFragment = new ChatDetailFragment();
            chatDetailFragment.setArguments(bundle);

            // replace drops the conversation shown before, and with no addToBackStack, Back leaves
            // the activity instead of returning to the earlier chat.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.chat_detail_container, chatDetailFragment).commit();
        } else {
            Intent detailIntent = new Intent(this, ChatDetailActivity.class);
            detailIntent.putExtra("chatpartner_number", number);
            startActivity(detailIntent);
        }
    }
}
