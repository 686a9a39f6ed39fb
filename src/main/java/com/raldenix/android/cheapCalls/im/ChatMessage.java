/*
 * Holds one chat message's fields and moves it to and from the app database. The id constructor
 * loads the stored row at once when the id is positive; loadFromDb copies timestamp, lookup key,
 * price, format, message id, sender, status, text, title, type and username from that row through
 * the setters. saveToDb hands the whole object to the database's saveChatMessage. Both need
 * appContext, set by the id constructor or setAppContext, before they are called.
 */
package com.raldenix.android.cheapCalls.im;

import android.content.Context;
import android.database.Cursor;

import com.raldenix.android.cheapCalls.support.CheapCallsDatabase;

public class ChatMessage {

    /**
     * Column names offered to callers; nothing in this class reads them.
     */
    public static final String[] COLUMNS = {
            "sender", "title", "receivedtime"};

    private Context appContext;
    CheapCallsDatabase database;

    private long id;
    private String sender;
    private String time;
    private String user;
    private String status;
    private String msgId;
    private String number;
    private String country;
    private String msgType;
    private String title;
    private String text;
    private String type;
    private String format;
    private String contactLookupKey;
    private String contactName;
    private String price;
    private boolean isNew;


    public ChatMessage() {
    }

    public ChatMessage(Context context, long id) {
        this.appContext = context;
        // An id of 0 or below leaves an empty message and touches no database.
        if (id > 0) {
            this.id = id;
            loadFromDb();
        }
    }

    public ChatMessage(String status, String msgId, String sender,
                       String title, String text, String time,
                       Boolean isNew, String format) {
        this.status = status;
        this.msgId = msgId;
        this.sender = sender;
        this.title = title;
        this.text = text;
        this.time = time;
        // Unboxes the Boolean, so a null isNew throws NullPointerException.
        this.isNew = isNew;
        this.format = format;
    }

    public String getContactName() {
        return contactName;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setAppContext(Context context) {
        this.appContext = context;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public long getId() {
        return id;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getContactLookupKey() {
        return contactLookupKey;
    }

    public void setContactLookupKey(String contactLookupKey) {
        this.contactLookupKey = contactLookupKey;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getType() {
        return type;
    }

    public void setFormat(String format) {
        // Any format other than "int" or "sms" is stored as "sms", e.g. "mms" becomes "sms"; a
        // null format throws NullPointerException, which inside loadFromDb makes the load return
        // false.
        if (!format.equals("int") && !format.equals("sms"))
            format = "sms";
        this.format = format;
    }

    public String getFormat() {
        return format;
    }


    public void setType(String type) {
        this.type = type;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMsgId() {
        // A missing id is reported as "0" and also stored, so later reads keep returning "0".
        if (msgId == null)
            msgId = "0";
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public boolean saveToDb() {
        database = new CheapCallsDatabase(appContext);
        database.saveChatMessage(this);
        // Returns false in every case.
        return false;
    }

    // get all data from db
    public boolean loadFromDb() {
        // Any exception, e.g. no row for the id or a missing column, is caught and gives false;
        // fields set before the failure keep their new values.
        boolean result = false;
        try {
            database = new CheapCallsDatabase(appContext);
            Cursor cursor = database.getChatMessage(this.getId());
            // The move's result is not checked; with no rows the getString calls throw into the
            // catch.
            cursor.moveToFirst();
            this.setTime(cursor.getString(cursor
                    .getColumnIndex("timestamp")));

            this.setContactLookupKey(cursor.getString(cursor
                    .getColumnIndex("contact_lookup_key")));

            this.setPrice(cursor.getString(cursor
                    .getColumnIndex("price")));

            this.setFormat(cursor.getString(cursor
                    .getColumnIndex("format")));

            this.setMsgId(cursor.getString(cursor
                    .getColumnIndex("msgid")));

            this.setSender(cursor.getString(cursor
                    .getColumnIndex("sender")));

            this.setStatus(cursor.getString(cursor
                    .getColumnIndex("status")));

            this.setText(cursor.getString(cursor
                    .getColumnIndex("text")));

            this.setTitle(cursor.getString(cursor
                    .getColumnIndex("title")));

            this.setType(cursor.getString(cursor
                    .getColumnIndex("type")));

            // saveToDb writes the user back; without it the row leaves the user's conversations
            this.setUser(cursor.getString(cursor
                    .getColumnIndex("username")));
            cursor.close();

            result = true;

        } catch (Exception e) {
            result = false;
        } finally {
            // The database closes whether or not the reads succeeded.
            database.close();
        }

        return result;
    }

    @Override
    public String toString() {
        return "ChatMessage{" +
                "id=" + id +
                ", status='" + status + '\'' +
                ", msgid='" + msgId + '\'' +
                ", user='" + user + '\'' +
                ", number='" + number + '\'' +
                ", country='" + country + '\'' +
                ", msgtype='" + msgType + '\'' +
                ", title='" + title + '\'' +
                ", text='" + text + '\'' +
                ", sender='" + sender + '\'' +
                ", type='" + type + '\'' +
                ", format='" + format + '\'' +
                ", time='" + time + '\'' +
                ", price='" + price + '\'' +
                ", contactLookupKey='" + contactLookupKey + '\'' +
                ", isNew=" + isNew +
                ", appContext=" + appContext +
                ", db=" + database +
                '}';
    }
}
