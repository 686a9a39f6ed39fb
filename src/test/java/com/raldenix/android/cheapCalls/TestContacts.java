/*
 * Stand-in for the device's Contacts provider (authority com.android.contacts), which Robolectric does not have:
 * a small in-memory provider answering the ContactsContract queries the app makes, filled by the tests.
 */
package com.raldenix.android.cheapCalls;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Serves, from two tables (contacts, data):
 * contacts, contacts/lookup/KEY[/ID], contacts/filter/TEXT (name contains TEXT), data, data/phones,
 * data/phones/filter/NUMBER and phone_lookup/NUMBER (same digits); the projection, selection and sort the app
 * passes are applied to these rows (COLLATE LOCALIZED is dropped). Other URIs answer null.
 * {@link #install()} registers a fresh, empty one for the running test.
 */
public class TestContacts extends ContentProvider {

	/**
	 * Subquery joining each phone data row to its contact. It exposes the column names the app's
	 * phone queries ask for; data1 appears twice, once as number. The mimetype is spliced in as a
	 * constant, so only phone rows take part.
	 */
	private static final String PHONES = "SELECT d._id AS _id, d.contact_id AS contact_id, c.display_name AS display_name,"
		+ " c.lookup AS lookup, c.photo_id AS photo_id, c.has_phone_number AS has_phone_number, d.data1 AS data1,"
		+ " d.data2 AS data2, d.data3 AS data3, d.data1 AS number, d.mimetype AS mimetype"
		+ " FROM data d JOIN contacts c ON c._id = d.contact_id WHERE d.mimetype = '" + Phone.CONTENT_ITEM_TYPE + "'";

	/**
	 * In-memory database created in onCreate; each install() builds a new provider and therefore
	 * starts with empty tables.
	 */
	private SQLiteDatabase db;

	public static TestContacts install() {
		// Registers the provider under the contacts authority for the current test, so the app's
		// ContentResolver queries reach this class.
		return Robolectric.buildContentProvider(TestContacts.class).create(ContactsContract.AUTHORITY).get();
	}

	@Override
	public boolean onCreate() {
		// A null path gives an in-memory database. starred, times_contacted and contact_presence
		// exist only so that projections naming them still compile in SQL.
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, starred INTEGER DEFAULT 0,"
			+ " times_contacted INTEGER DEFAULT 0, contact_presence INTEGER, photo_id INTEGER, lookup TEXT, has_phone_number INTEGER)");
		// One table holds both phone rows (data1 number, data2 type) and photo rows (data15 image
		// bytes), told apart by mimetype.
		db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, contact_id INTEGER, mimetype TEXT, data1 TEXT, data2 INTEGER,"
			+ " data3 TEXT, data15 BLOB)");
		return true;
	}

	/** Adds a contact with mobile numbers and returns its lookup key. */
	public String addContact(String name, String... numbers) {
		ContentValues contact = new ContentValues();
		contact.put("display_name", name);
		// With no numbers, has_phone_number is 0 and no data rows are added.
		contact.put("has_phone_number", numbers.length > 0 ? 1 : 0);
		// The lookup key is derived from the row id, which is only known after the insert, so the
		// row is updated in a second step; the first contact gets "lookup1".
		long id = db.insert("contacts", null, contact);
		String lookupKey = "lookup" + id;
		contact.clear();
		contact.put("lookup", lookupKey);
		db.update("contacts", contact, "_id = ?", new String[] { String.valueOf(id) });
		for (String number : numbers) {
			ContentValues phone = new ContentValues();
			phone.put("contact_id", id);
			phone.put("mimetype", Phone.CONTENT_ITEM_TYPE);
			phone.put("data1", number);
			// Every number is stored as a mobile number; there is no way to choose another type.
			phone.put("data2", Phone.TYPE_MOBILE);
			db.insert("data", null, phone);
		}
		return lookupKey;
	}

	/** Gives the contact a photo (image file bytes). */
	public void setPhoto(String lookupKey, byte[] image) {
		ContentValues photo = new ContentValues();
		// The lookup key must belong to an existing contact.
		photo.put("contact_id", contactId(lookupKey));
		photo.put("mimetype", Photo.CONTENT_ITEM_TYPE);
		photo.put("data15", image);
		// The photo's data row id becomes the contact's photo_id, the same link real contact rows
		// use.
		long photoId = db.insert("data", null, photo);
		ContentValues contact = new ContentValues();
		contact.put("photo_id", photoId);
		db.update("contacts", contact, "lookup = ?", new String[] { lookupKey });
	}

	/** Deletes the contact with its numbers and photo, as the phone book does. */
	public void removeContact(String lookupKey) {
		String[] id = { String.valueOf(contactId(lookupKey)) };
		// Deleting by contact_id removes the photo row together with the phone rows, because
		// setPhoto stores it under the same contact_id.
		db.delete("data", "contact_id = ?", id);
		db.delete("contacts", "_id = ?", id);
	}

	private long contactId(String lookupKey) {
		// Expects exactly one matching contact; the first row's _id is returned.
		try (Cursor c = db.rawQuery("SELECT _id FROM contacts WHERE lookup = ?", new String[] { lookupKey })) {
			c.moveToFirst();
			return c.getLong(0);
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		List<String> segments = uri.getPathSegments();
		List<String> args = new ArrayList<>();
		String from;
		// Starting from "1" lets the caller's selection always be appended with AND, whether or
		// not the URI added a condition.
		String where = "1";
		String path = segments.isEmpty() ? "" : segments.get(0);
		// Each branch tests the segment count before reading segments.get(1), so a bare "contacts"
		// or "data" URI never reaches a get(1) on a one-segment list.
		if (path.equals("contacts") && segments.size() == 1) {
			from = "contacts";
		} else if (path.equals("contacts") && segments.get(1).equals("lookup") && segments.size() <= 4) {
			from = "contacts";
			where = "lookup = ?";
			args.add(segments.get(2));
		} else if (path.equals("contacts") && segments.get(1).equals("filter")) {
			from = "contacts";
			where = "display_name LIKE ?";
			// contacts/filter with no text becomes LIKE '%%', which matches every contact.
			args.add("%" + (segments.size() > 2 ? segments.get(2) : "") + "%");
		} else if (path.equals("data") && segments.size() == 1) {
			from = "data";
		} else if (path.equals("data") && segments.get(1).equals("phones") && segments.size() == 2) {
			from = "(" + PHONES + ")";
		} else if ((path.equals("data") && segments.size() == 4 && segments.get(2).equals("filter")) || path.equals("phone_lookup")) {
			from = "(" + PHONES + ")";
			where = "replace(replace(replace(data1, ' ', ''), '-', ''), '+', '') = ?";
			args.add(segments.get(segments.size() - 1).replaceAll("[^0-9]", ""));
		} else {
			return null;
		}
		if (selection != null) {
			where = where + " AND (" + selection + ")";
			if (selectionArgs != null) {
				// The URI's own argument comes first in the WHERE clause, so its value is added
				// first; the caller's arguments follow in their order.
				args.addAll(Arrays.asList(selectionArgs));
			}
		}
		// Projection column names are used as given and are resolved against contacts, data or the
		// PHONES column aliases; a null projection selects every column.
		String sql = "SELECT " + (projection == null ? "*" : String.join(", ", projection)) + " FROM " + from + " WHERE " + where
			+ (sortOrder == null ? "" : " ORDER BY " + sortOrder.replace("COLLATE LOCALIZED", ""));
		return db.rawQuery(sql, args.toArray(new String[0]));
	}

	@Override
	public String getType(Uri uri) {
		// Rows are only changed through addContact, setPhoto and removeContact; the provider's own
		// write URIs are not served.
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}
}
