/*
 * Builds the long-press menu for one chat message row. The view's tag holds the row's msgid
 * string, set in ChatMessageAdapter.bindView. It is parsed to an int for the intent extra and the
 * item ids, so a non-numeric msgid throws NumberFormatException while the menu is built.
 */
package com.raldenix.android.cheapCalls.im;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.View;

import com.raldenix.android.cheapCalls.R;

class MessageContextMenuListener implements View.OnCreateContextMenuListener {
    final ChatMessageAdapter adapter;
    final Cursor cursor;
    final Context context;

    MessageContextMenuListener(ChatMessageAdapter adapter, Cursor cursor, Context context) {
        this.adapter = adapter;
        this.cursor = cursor;
        this.context = context;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        Intent intent = new Intent();
        intent.putExtra("msgId", Integer.parseInt((String) v.getTag()));
        Intent[] specifics = new Intent[1];
        specifics[0] = intent;
        // Entries from addIntentOptions get the message id as item id and the shared cursor's
        // current position as order. That position is read when the menu opens, not when the row
        // was bound.
        menu.addIntentOptions(Menu.NONE, Integer.parseInt((String) v.getTag()), cursor.getPosition(),
                new ComponentName("list", "item"), specifics, intent, 0, null);

        menu.setHeaderTitle(context.getString(R.string.chat_detail_context_menu_title));
        menu.add(Menu.NONE, Integer.parseInt((String) v.getTag()), Menu.NONE, context.getString(R.string.chat_list_context_menu_delete_message));
        // The delete-all item has no item id and order Menu.FIRST, while the delete-message item
        // above carries the message id.
        menu.add(Menu.NONE, Menu.NONE, Menu.FIRST, context.getString(R.string.chat_detail_context_menu_delete_all));
    }
}
