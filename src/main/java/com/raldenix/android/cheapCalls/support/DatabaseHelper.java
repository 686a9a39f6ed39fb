/*
 * Opens the app's SQLite database, building the favorites, call-log and chat-message tables on a
 * fresh install and moving older schemas forward one version at a time on upgrade.
 * SQLiteOpenHelper picks onCreate or onUpgrade by comparing the stored version with
 * CURRENT_DB_VERSION. The context kept by the constructor is read only during the upgrade, to look
 * up the saved user.
 */
package com.raldenix.android.cheapCalls.support;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.raldenix.android.cheapCalls.backend.User;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String CURRENT_DB_NAME = "CHEAPCALLS_DB";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade with the stored and new version the next
	 * time the database is opened.
	 */
	private static final int CURRENT_DB_VERSION = 3; // TODO: increase this if you have to change the DB

	private Context context;

    public DatabaseHelper (Context context) {
        super(context, CURRENT_DB_NAME, null, CURRENT_DB_VERSION);
        this.context = context;
    }

	@Override
	public void onCreate(SQLiteDatabase db) {
		// A fresh install gets all three tables directly in their latest layout, so onUpgrade does
		// not run for it. The UNIQUE columns make an insert with a repeated lookup key, number,
		// timestamp or msgid fail.
		db.execSQL("CREATE TABLE FAVORITES (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_lookup_key TEXT UNIQUE, number TEXT UNIQUE);");
		db.execSQL("CREATE TABLE CALL_LOG (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_lookup_key TEXT, number TEXT, timestamp TEXT UNIQUE);");
        db.execSQL("CREATE TABLE CHAT_MESSAGES (_id INTEGER PRIMARY KEY AUTOINCREMENT, msgid LONG UNIQUE, username TEXT, contact_lookup_key TEXT, sender TEXT, status TEXT, title TEXT, text TEXT, type TEXT, format TEXT, price TEXT, readtime TEXT, receivedtime TEXT, timestamp TEXT );");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Each pass applies the step from version to version + 1. A version 1 database runs case 1
		// and then case 2, and a version 2 database runs only case 2.
		for(int version = oldVersion; version < newVersion; version++) {
			switch (version) {
				case 1: // create the chat message table
					db.execSQL("CREATE TABLE CHAT_MESSAGES (_id INTEGER PRIMARY KEY AUTOINCREMENT, msgid LONG UNIQUE, username TEXT, contact_lookup_key TEXT, sender TEXT, status TEXT, title TEXT, text TEXT, type TEXT, format TEXT, price TEXT, readtime TEXT, receivedtime TEXT, timestamp TEXT );");
				break;
                case 2: // add the column "username" to "CHAT_MESSAGES"
                    try {
                        // a failure here is logged instead of breaking the upgrade
                        db.execSQL("ALTER TABLE CHAT_MESSAGES ADD COLUMN username TEXT;");
                        // The context stored by the constructor is used here to read the saved
                        // user. With no user, or a refId of "-", existing rows keep no username;
                        // otherwise every existing chat row is set to that refId.
                        User user = AppPrefs.getUser(this.context);
                        if (user != null && !"-".equals(user.getRefId()))
                            db.execSQL("UPDATE CHAT_MESSAGES SET username = ?", new Object[] { user.getRefId() });
                    } catch (Exception e) {
                        Log.e("CHEAP_CALLS", "DB onUpgrade failed: " + e.getMessage());
                    }
                    break;
				default:

			}
		}
	}
}
