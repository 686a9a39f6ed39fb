/*
 * Wraps the app's SQLite database through DatabaseHelper, with the tables FAVORITES, CALL_LOG and
 * CHAT_MESSAGES, and also queries the system contacts provider to resolve favorites and display
 * names. Chat messages are soft-deleted by setting status to DELETED; the conversation and
 * per-sender queries filter that status out and scope rows to the stored user's ref id from
 * AppPrefs. Many chat methods replace the shared helper field with a fresh DatabaseHelper and
 * close it in finally. Methods that return a Cursor leave it open for the caller to close.
 * Failures are mostly swallowed and reported as -1, null or false.
 */
package com.raldenix.android.cheapCalls.support;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;

import com.raldenix.android.cheapCalls.backend.User;
import com.raldenix.android.cheapCalls.im.ChatMessage;

public class CheapCallsDatabase {
    private Context context;
    /**
     * Reassigned by most chat methods, so later calls use whichever helper was created last;
     * close() only closes that current one.
     */
    private DatabaseHelper database = null;

    /**
     * The given context serves the helper, the content resolver lookups and the AppPrefs user
     * lookups alike.
     */
    public CheapCallsDatabase(Context activityOrService) {
        this.context = activityOrService;
        database = new DatabaseHelper(context);
    }

    /*
     * Favorites
     */

    /**
     * Adds the specified contact to the favorites list.
     *
     * @param lookupKey
     *            the lookup key of the contact to set as favorite
     * @param phoneNumber
     *            the phone number stored with the favorite
     * @return the row id of the new entry, or -1 on failure
     */
    public long addFavorite(String lookupKey, String phoneNumber) {
        // The capacity of 1 is only an initial size hint; up to two values go in.
        ContentValues dbfav = new ContentValues(1);
        long status = -1;

        // A null value is left out so the column gets its default. If both are null the values are
        // empty, and the nullColumnHack contact_lookup_key lets SQLite still insert a row with
        // that column NULL.
        if (phoneNumber != null)
            dbfav.put("number", phoneNumber);

        if (lookupKey != null)
            dbfav.put("contact_lookup_key", lookupKey);

        // A constraint violation is swallowed and leaves status at -1; SQLiteDatabase.insert also
        // returns -1 on its own for other insert errors.
        try {
            status = database.getWritableDatabase().insert(
                    "FAVORITES", "contact_lookup_key", dbfav);
        } catch (SQLiteConstraintException e) {
        }
        return status;
    }

    /**
     * The timestamp is stored as given; getCallLog sorts by it newest first and deleteCallLogEntry
     * matches rows on it.
     */
    public long addCallLogEntry(String lookupKey, String phoneNumber, long unixTime) {
        ContentValues dbLogEntry = new ContentValues();
        long status = -1;

        if (lookupKey != null)
            dbLogEntry.put("contact_lookup_key", lookupKey);

        dbLogEntry.put("number", phoneNumber);

        dbLogEntry.put("timestamp", unixTime);

        try {
            status = database.getWritableDatabase().insert("CALL_LOG",
                    "contact_lookup_key", dbLogEntry);
        } catch (SQLiteConstraintException e) {
            Log.e("CHEAP_CALLS", "Error while inserting a call log entry");
        }

        return status;
    }

    /*
    * IM messages
    */

    public long saveChatMessage(ChatMessage msg)
    {
        // A fresh helper replaces the shared field and is closed in finally, so no connection
        // stays open after this returns.
        database = new DatabaseHelper(context);
        ContentValues dbChatMsg = new ContentValues(1);
        long status = -1;

        if(msg!=null) {
            dbChatMsg.put("msgid", msg.getMsgId());
            dbChatMsg.put("username", msg.getUser());
            dbChatMsg.put("contact_lookup_key", msg.getContactLookupKey());
            dbChatMsg.put("sender", msg.getSender());
            dbChatMsg.put("title", msg.getTitle());
            dbChatMsg.put("text", msg.getText());
            // The message time fills both receivedtime, which the message list queries sort by,
            // and timestamp.
            dbChatMsg.put("receivedtime", msg.getTime());
            dbChatMsg.put("timestamp", msg.getTime());
            dbChatMsg.put("type", msg.getType());
            dbChatMsg.put("status", msg.getStatus());
            dbChatMsg.put("format", msg.getFormat());
        }

        try {
            // Tries to update (adds only if nothing to update)
            status = database.getWritableDatabase().update("CHAT_MESSAGES", dbChatMsg, "_id=?", new String[]{String.valueOf(msg.getId())});
            // update returns how many rows changed, so 0 means no row has this _id yet and the
            // insert creates one. The result is therefore the updated row count when the row
            // existed, otherwise the new row id, or -1 after a caught error.
            if (status == 0)
                status = database.getWritableDatabase().insert("CHAT_MESSAGES", null, dbChatMsg);
        } catch (SQLiteConstraintException e) {

        } catch (Exception e) {
            Log.e("CHEAP_CALLS", "saveChatMessage(): "+e.toString()+"\n");
        } finally {
            database.close();
        }

        return status;
    }

    /**
     * Copies msg's msgid onto the row with the same local _id, sets status to SEND and refreshes
     * timestamp. Returns the number of rows updated, 0 when the _id is unknown, or -1 after a
     * caught error.
     */
    public long setChatMessageId(ChatMessage msg)
    {
        database = new DatabaseHelper(context);
        ContentValues dbChatMsg = new ContentValues(1);
        long status = -1;

        if(msg!=null) {
            dbChatMsg.put("msgid", msg.getMsgId());
            dbChatMsg.put("status", "SEND");
            dbChatMsg.put("timestamp", msg.getTime());
        }

        try {
            status = database.getWritableDatabase().update("CHAT_MESSAGES", dbChatMsg, "_id=?", new String[]{String.valueOf(msg.getId())});
        } catch (SQLiteConstraintException e) {

        } catch (Exception e) {
            Log.e("CHEAP_CALLS", "setChatMessageID(): "+e.toString()+"\n");
        } finally {
            database.close();
        }

        return status;
    }

    /**
     * id is the local _id as a string.
     */
    public long changeChatMessageStatus(String id, String status)
    {
        database = new DatabaseHelper(context);
        ContentValues dbChatMsg = new ContentValues(1);
        long res = -1;

        // For a null or non-positive id nothing is put; SQLiteDatabase.update rejects empty
        // values, so the generic catch logs it and -1 is returned.
        if(id!= null && Long.parseLong(id) > 0 ) {
            dbChatMsg.put("status", status);
        }

        try {
            res = database.getWritableDatabase().update("CHAT_MESSAGES", dbChatMsg, "_id=?", new String[]{String.valueOf(id)});
        } catch (SQLiteConstraintException e) {

        } catch (Exception e) {
            Log.e("CHEAP_CALLS", "changeChatMessageStatus(): "+e.toString()+"\n");
        } finally {
            database.close();
        }

        return res;
    }

    /**
     * Builds one row per sender for the conversation list. Without a stored user the ref id falls
     * back to "", so the username filter matches only rows saved with an empty username.
     */
    public Cursor getChatConversations()
    {
        User user = AppPrefs.getUser(context);
        if(user==null){
            user = new User();
            user.setRefId("");
        }

        String str_selection = "";

        str_selection += "sender <> ?" + " AND ";
        str_selection += "status <> ? ";
        str_selection += " AND " + "username =  ? ";
        // Binds in order to the three placeholders: sender not empty, status not DELETED, username
        // equal to the user's ref id.
        String[] chatMessageSendersSelectionArgs = { "", "DELETED", user.getRefId() };
        // COUNT(_id) counts each sender's rows that pass the where clause. unread is a correlated
        // subquery over alias b that counts rows with the same sender and status RECEIVED.
        String[] chatMessageSendersProjection = {
                "_id",
                "contact_lookup_key",
                "sender",
                "title",
                "text",
                "receivedtime",
                "COUNT(_id) as count",
                "(SELECT COUNT(*) AS unread FROM CHAT_MESSAGES as b WHERE a.sender = b.sender AND status = \"RECEIVED\") as unread"
        };

        // distinct together with GROUP BY sender gives one row per sender, newest receivedtime
        // first. The shared helper is not closed here because the returned cursor still reads from
        // it.
        Cursor cursor = database.getReadableDatabase().query(true, "CHAT_MESSAGES as a",
                chatMessageSendersProjection, str_selection, chatMessageSendersSelectionArgs,
                "sender", null,
                "receivedtime DESC", null);

        return cursor;
    }

    /**
     * Sets status READ on every row with this msgid unless it is already DELETED, so a deleted
     * message is not brought back. Returns false only for an empty msgId; a constraint failure is
     * logged and still returns true.
     */
    public boolean markChatMessageRead(String msgId)
    {
        boolean cleared = true;
        database = new DatabaseHelper(context);
        ContentValues dbChatMsg = new ContentValues(1);
        int status = -1;

        if(!TextUtils.isEmpty(msgId)) {

            try {
                String whereCl = "msgid = ?" + " AND ";
                whereCl += "status <> ?";

                String[] whereArgs = {msgId, "DELETED"};
                dbChatMsg.put("status", "READ");
                status = database.getWritableDatabase().update("CHAT_MESSAGES", dbChatMsg, whereCl, whereArgs);

            } catch (SQLiteConstraintException e) {
                Log.e("CHEAP_CALLS", "MARK CONSTRAIN EXCEPTION msgid(" +msgId+")");
            } finally {
                database.close();
            }
        } else {
            cleared = false;
        }

        return cleared;
    }
    /**
     * Returns, as a string, the msgid of the newest incoming message (type IN) for the stored
     * user; "0" when no user is stored or no such row exists.
     */
    public String getLastMessageId()
    {
        String MaxId = "0"; //default value

        if(AppPrefs.getUser(context)!=null) {

            String[] chatMessageProjection = {
                    "msgid as maxId"
            };

            String selection = "type = ? ";
            selection += "AND username = ? ";
            String[] selectionArguments = new String[]{"IN", AppPrefs.getUser(context).getRefId()};

            // Ordering by _id DESC with limit "1" picks the most recently inserted row, not the
            // largest msgid value.
            Cursor cursor = database.getReadableDatabase().query("CHAT_MESSAGES", chatMessageProjection,
                    selection, selectionArguments,
                    null, null,
                    "_id DESC", "1");

            // Both branches close the cursor and the shared helper.
            if (cursor.moveToFirst()) {
               MaxId = cursor.getString(cursor.getColumnIndex("maxId"));
               cursor.close();
               database.close();
            } else {
                   if(cursor!=null)
                       cursor.close();
                   if(database!=null)
                       database.close();
               }
        }

        return MaxId;
    }

    /**
     * Soft delete: rows with this msgid are marked DELETED rather than removed, so
     * getChatConversations and getChatMessagesBySender skip them. Returns false only for an empty
     * msgId.
     */
    public boolean deleteChatMessage(String msgId)
    {
        boolean cleared = true;
        database = new DatabaseHelper(context);
        ContentValues dbChatMsg = new ContentValues(1);
        int status = -1;

        if(!TextUtils.isEmpty(msgId)) {

            try {
                String whereCl = "msgid = ?";
                String[] whereArgs = {msgId};
                dbChatMsg.put("status", "DELETED");
                status = database.getWritableDatabase().update("CHAT_MESSAGES", dbChatMsg, whereCl, whereArgs);

            } catch (SQLiteConstraintException e) {

            } finally {
                database.close();
            }
        } else {
            cleared = false;
        }

        return cleared;
    }

    /**
     * Returns rows with status TOSEND, oldest receivedtime first. The LIKE pattern has no
     * wildcards, so it acts as an equality test that SQLite applies case-insensitively for ASCII.
     * Returns null only when the helper field is null, and the caller closes the cursor.
     */
    public Cursor getPendingChatMessages()
    {
        Cursor cursor = null;

        if(database!=null) {
            String selection = "status LIKE ?";
            String[] selectionArguments = {"TOSEND"};

            String[] chatMessageProjection = {
                    "_id",
                    "contact_lookup_key",
                    "sender",
                    "title",
                    "text",
                    "receivedtime",
                    "type",
                    "msgid",
                    "price",
                    "format",
                    "timestamp",
                    "status"
            };

            cursor = database.getReadableDatabase().query("CHAT_MESSAGES", chatMessageProjection,
                    selection, selectionArguments,
                    null, null,
                    "receivedtime ASC");
        }

        return cursor;
    }

    /**
     * Marks every row from this sender DELETED, whatever its username. Returns false only for an
     * empty sender.
     */
    public boolean deleteChatMessagesBySender(String sender)
    {
        boolean cleared = true;
        database = new DatabaseHelper(context);
        ContentValues dbChatMsg = new ContentValues(1);
        int status = -1;

        if(!TextUtils.isEmpty(sender)) {

            try {
                String whereCl = "sender = ?";
                String[] whereArgs = {sender};
                dbChatMsg.put("status", "DELETED");
                status = database.getWritableDatabase().update("CHAT_MESSAGES", dbChatMsg, whereCl, whereArgs);

            } catch (SQLiteConstraintException e) {

            } finally {
                database.close();
            }
        } else {
            cleared = false;
        }

        return cleared;
    }

    /**
     * Returns one sender's non-deleted messages for the stored user in chronological order, or
     * null for an empty sender. A missing user falls back to "" as in getChatConversations.
     */
    public Cursor getChatMessagesBySender(String sender)
    {
        Cursor c = null;

        if(database!=null && !TextUtils.isEmpty(sender)) {

            User user = AppPrefs.getUser(context);
            if(user==null){
                user = new User();
                user.setRefId("");
            }
            String whereCl = "sender = ?";
            whereCl += " AND ";
            whereCl += "status <> ?";
            whereCl += " AND ";
            whereCl += "username = ?";
            String[] whereArgs = {sender, "DELETED", user.getRefId()};

            String[] columns = {
                    "_id",
                    "contact_lookup_key",
                    "sender",
                    "title",
                    "text",
                    "receivedtime",
                    "type",
                    "msgid",
                    "price",
                    "status"
            };

            c = database.getReadableDatabase().query("CHAT_MESSAGES", columns, whereCl, whereArgs, null, null, "receivedtime ASC");
        }

        return c;
    }


    /**
     * Fetches one row by local _id with every column, including username. Returns null for id 0 or
     * below, or when the query throws. The new helper is left open because the returned cursor
     * reads from it.
     */
    public Cursor getChatMessage(long id)
    {
        String[] params = {String.valueOf(id)};

        if (id > 0) {
            try {
                database = new DatabaseHelper(context);
                String selection = "_id= ?";

                String[] chatMessageProjection = {
                        "_id",
                        "contact_lookup_key",
                        "sender",
                        "title",
                        "text",
                        "receivedtime",
                        "type",
                        "msgid",
                        "price",
                        "format",
                        "timestamp",
                        "status",
                        "username"
                };

                Cursor cursor = database.getReadableDatabase().query("CHAT_MESSAGES", chatMessageProjection,
                        selection, params,
                        null, null,
                        "receivedtime ASC");

                return cursor;
            }
            catch (Exception e) {
            }
        }
        return null;
    }

    /**
     * @return a cursor to the favorites sorted by the display name.
     */
    public Cursor getFavoriteContacts() {
        final String[] STAR_PROJECTION = new String[] {
                "contact_lookup_key",
                "number"
        };

        // First step: read every favorite lookup key from the local FAVORITES table.
        Cursor cr2 = database.getReadableDatabase().query("FAVORITES", STAR_PROJECTION, null, null, null, null, null);
        String where = "";
        ArrayList<String> whereArgs = new ArrayList<String>();

        // With no favorites, the never-matching clause makes the provider return an empty cursor;
        // an empty where would return all contacts instead.
        if (cr2.getCount() == 0) {
            where = "lookup='-1'"; // Never-matching clause
        } else {
            while (cr2.moveToNext()) {
                String cid = cr2.getString(cr2.getColumnIndex("contact_lookup_key"));
                whereArgs.add(String.valueOf(cid));

                // Only the first row skips the OR prefix. Example: keys A and B build "lookup=? OR
                // lookup=?" with args [A, B].
                if (cr2.getPosition() == 0) {
                    where += ContactsContract.Contacts.LOOKUP_KEY + "=?";
                } else {
                    where += " OR " + ContactsContract.Contacts.LOOKUP_KEY + "=?";
                }
            }
        }

        cr2.close();

        // Second step: ask the contacts provider for those lookup keys, sorted by display name. A
        // favorite whose contact no longer exists simply produces no row.
        ContentResolver cr = context.getContentResolver();

        // Query the contacts by lookup key
        final Cursor query = cr.query(
                ContactsContract.Contacts.CONTENT_URI,
                ContactUtils.CONTACT_PROJECTION,
                where,
                whereArgs.toArray(new String[0]),
                ContactsContract.Contacts.DISPLAY_NAME + " ASC"
        );

        return query;
    }

    /**
     *
     * @param number the phone number to look up
     * @param returnNumber if true and no display name was found, returns number
     * @return the display name if a contact matches the number, otherwise number or an empty string
     */
    public String getDisplayName(String number, boolean returnNumber) {
        String name = this.lookupDisplayName(number);
        return name != null ? name : returnNumber ? number : "";
    }

    /**
     * Resolves a phone number through PhoneLookup's filter URI and returns the display name of the
     * first matching row, or null. The number is URI-encoded so characters such as + or # survive
     * inside the path segment.
     */
    public String lookupDisplayName(String number) {
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        Cursor c = context.getContentResolver().query(uri,
                new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup.PHOTO_ID },
                null, null, null);
        try {
            if (c != null && c.moveToFirst()) {
                return c.getString(c.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
            }
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }

        return null;
    }

    /**
     * Same lookup as lookupDisplayName, but packs the name and PHOTO_ID into a ContactInfo that
     * keeps this database as its owner; null when nothing matches.
     */
    public ContactInfo lookupContact(String number) {
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        Cursor c = context.getContentResolver().query(uri,
                new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup.PHOTO_ID },
                null, null, null);
        try {
            if (c != null && c.moveToFirst()) {
                return new ContactInfo(this, c.getString(c.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME)),
                        c.getLong(c.getColumnIndex(ContactsContract.PhoneLookup.PHOTO_ID)));
            }
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return null;
    }

    /**
     * True when at least one FAVORITES row has this lookup key; a failed query leaves the count at
     * 0 and gives false. The shared helper is closed afterwards.
     */
    public boolean hasFavorite (String lookupKey) {
        int hasFav = 0;
        Cursor cr = null;

        final String[] CONTACT_PROJECTION = new String[] {
                "contact_lookup_key"
        };

        try {
            cr = database.getReadableDatabase()
                    .query("FAVORITES", CONTACT_PROJECTION, "contact_lookup_key=?", new String[] { String.valueOf(lookupKey) }, null, null,	null);

            if (cr!=null) {
                hasFav = cr.getCount();
                cr.close();
            }
        } catch (SQLException e) {
        }

        database.close();

        return hasFav > 0;
    }

    /**
     * A null lookupKey empties the whole table and returns -1 as a marker. Otherwise returns the
     * number of rows deleted. A caught SQLException leaves 0 or -1 depending on the branch.
     */
    public int removeFavorite(String lookupKey) {
        int status = 0;

        try {
            if (lookupKey == null) {
                database.getWritableDatabase().execSQL(String.format("DELETE FROM %1$s ;", "FAVORITES"));
                status = -1;
            } else {
                status = database.getWritableDatabase().delete(
                        "FAVORITES", "contact_lookup_key=?", new String[] { lookupKey });
            }
        }
        catch (SQLException e) {
        }

        return status;
    }

    /**
     * Returns every call log row newest first, or null when the query throws; the caller closes
     * the cursor.
     */
    public Cursor getCallLog() {

        final String[] CONTACT_PROJECTION = new String[] {
                "_id",
                "contact_lookup_key",
                "number",
                "timestamp"
        };

        Cursor cr = null;

        try {
            cr = database.getReadableDatabase().query("CALL_LOG", CONTACT_PROJECTION, null, null, null, null, "timestamp DESC");
        }
        catch (SQLException e) {
            Log.e("CHEAP_CALLS", "Getting the call log entries failed");
        }

        return cr;
    }

    /**
     * Returns the sender of the row with this local _id, or null when no row matches or the helper
     * field is null. The cursor is closed here and the helper is left open.
     */
    public String getChatMessageSender(long msgId){
        String selectionArguments[] = {String.valueOf(msgId)};
        String projection[] = {"sender"};
        String sender = null;
        Cursor c;

        if(database != null){
            c = database.getReadableDatabase().query("CHAT_MESSAGES", projection,
                    "_id= ?", selectionArguments,
                    null, null, null);

            if(c.moveToFirst()){
                sender = c.getString(c.getColumnIndex("sender"));
            }
            c.close();
        }
        return sender;
    }

    /**
     * Empties CALL_LOG in one statement; a failure is only logged.
     */
    public void clearCallLog() {
        try {
            database.getWritableDatabase().execSQL(String.format("DELETE FROM %1$s ;", "CALL_LOG"));
        }
        catch (SQLException e) {
            Log.e("CHEAP_CALLS", "Clearing of call log failed");
        }
    }

    public void deleteCallLogEntry( String timestamp ) {
        try {
            // The timestamp is spliced into the where clause as text, so it must be the value as
            // stored. Example: "12345" deletes every entry whose timestamp is 12345, which may be
            // more than one row.
            database.getWritableDatabase().delete("CALL_LOG", "timestamp" + "=" +
                    timestamp, null);
        }
        catch (SQLException e) {
            Log.e("CHEAP_CALLS", "Clearing of call log failed");
        }
    }

    /*
    Database close (externally)
    */

    public void close(){
        // Because several methods swap in a new helper, this only closes the one the field
        // currently holds.
        if (database != null) {
            database.close();
        }
    }

}
