/*
 * Runs the search query against the contacts provider's filter URI and lists the matches with
 * their photos. onCreate builds the cursor and the list. The photo loader is paused and resumed
 * along with the screen and shut down in onDestroy, so it only works while the screen is visible.
 */
package com.raldenix.android.cheapCalls;

import android.app.SearchManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.Contacts;
import android.widget.ListView;

import com.raldenix.android.cheapCalls.framework.BaseListActivity;
import com.raldenix.android.cheapCalls.layout.ContactsCursorAdapter;
import com.raldenix.android.cheapCalls.support.ContactImageLoader;
import com.raldenix.android.cheapCalls.support.ContactUtils;

/**
 * The contacts with a number that match the query of the contacts page's search field
 * (SearchManager.QUERY). A tap opens the contact.
 */
public class ContactSearchActivity extends BaseListActivity {

	/**
	 * The screen shown last, the context of the contact intent.
	 */
	static Context currentContext;

	/**
	 * The results, one row per list row.
	 */
	Cursor resultCursor;

	/**
	 * Created in onCreate; onPause, onResume and onDestroy rely on it being set.
	 */
	private ContactImageLoader photoLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		currentContext = this;
		setContentView(R.layout.contact_search);

		String query = getIntent().getStringExtra(SearchManager.QUERY);
		// The query is encoded as a path segment, only contacts with a phone number are kept, and
		// rows are sorted by display name using the locale's collation.
		resultCursor = getContentResolver().query(Uri.withAppendedPath(Contacts.CONTENT_FILTER_URI, Uri.encode(query)),
				ContactUtils.CONTACT_PROJECTION, Contacts.HAS_PHONE_NUMBER + " = 1", null,
				"display_name COLLATE LOCALIZED ASC");
		startManagingCursor(resultCursor);
		photoLoader = new ContactImageLoader(this, R.drawable.ic_contact_picture);
		// getListView installs its own click listener on every call, so it is called once, before
		// the item listener is set.
		ListView resultList = getListView();
		// The empty view shows when the filter matches nothing.
		resultList.setEmptyView(findViewById(R.id.default_contact_search));
		resultList.setAdapter(new ContactsCursorAdapter(this, R.layout.contacts_list_item, resultCursor, photoLoader));
		resultList.setOnItemClickListener(new ContactClickListener(this));
	}

	@Override
	protected void onPause() {
		super.onPause();
		photoLoader.pause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		photoLoader.resume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		photoLoader.shutdown();
	}
}
