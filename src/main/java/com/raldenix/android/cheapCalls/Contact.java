/*
 * Shows one contact's numbers from the contacts provider and lets the user star the contact.
 * onCreate queries the phone rows for the lookup key and reads the stored favourite flag. The
 * star's listener updates favoriteChecked, and onPause writes that flag back to
 * CheapCallsDatabase, which onDestroy closes.
 */
package com.raldenix.android.cheapCalls;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.CheckBox;
import android.widget.ListView;

import com.raldenix.android.cheapCalls.framework.BaseListActivity;
import com.raldenix.android.cheapCalls.support.CheapCallsDatabase;
import com.raldenix.android.cheapCalls.support.ContactUtils;

/**
 * The detail screen of one contact, opened with its lookup key under "CONTACT_LOOKUPKEY": the
 * contact's phone numbers (a tap calls the number) and a star that keeps the contact among the
 * favourites.
 */
public class Contact extends BaseListActivity {

	/**
	 * The screen shown last, the context of the call intent.
	 */
	static Context currentContext;

	/**
	 * The contact's phone rows, in the order of the list.
	 */
	Cursor phoneCursor;

	/**
	 * Key from the intent; it selects both the phone rows and the favourites entry.
	 */
	String lookupKey;

	CheckBox favoriteStar;

	/**
	 * The star's state, mirrored by ContactCheckedListener and stored when the screen is left.
	 */
	boolean favoriteChecked;

	private CheapCallsDatabase favoritesStore;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		currentContext = this;
		lookupKey = getIntent().getStringExtra("CONTACT_LOOKUPKEY");
		setContentView(R.layout.contact);
		setTitle(ContactUtils.getDisplayName(getContentResolver(), lookupKey));

		// Rows match on LOOKUP_KEY only and are unsorted; _ID is included because a cursor adapter
		// requires an _id column.
		phoneCursor = getContentResolver().query(Phone.CONTENT_URI, new String[] { Phone._ID, Phone.NUMBER, Phone.TYPE },
				Phone.LOOKUP_KEY + " = ?", new String[] { lookupKey }, null);
		// The activity then deactivates and requeries the cursor along with its own lifecycle.
		startManagingCursor(phoneCursor);
		// getListView installs its own click listener on every call, so it is called once, before
		// the item listener is set.
		ListView numberList = getListView();
		numberList.setAdapter(new ContactAdapter(this, this, R.layout.contact_row, phoneCursor,
				new String[] { Phone.NUMBER }, new int[] { R.id.contact_number }));
		numberList.setOnItemClickListener(new ContactItemClickListener(this));

		favoritesStore = new CheapCallsDatabase(this);
		favoriteChecked = favoritesStore.hasFavorite(lookupKey);
		favoriteStar = (CheckBox) findViewById(R.id.contact_favorite);
		favoriteStar.setChecked(favoriteChecked);
		favoriteStar.setOnClickListener(new ContactCheckedListener(this));
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The favourite is stored with the contact's first number.
		if (favoriteChecked && !favoritesStore.hasFavorite(lookupKey)) {
			favoritesStore.addFavorite(lookupKey,
					phoneCursor.moveToFirst() ? phoneCursor.getString(phoneCursor.getColumnIndex(Phone.NUMBER)) : null);
		} else if (!favoriteChecked) {
			favoritesStore.removeFavorite(lookupKey);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closed only here, after the last onPause has written.
		favoritesStore.close();
	}
}
