/*
 * Builds the contacts list over a FilteredContactCursor and switches it between all rows and the
 * filtered positions. The two buttons call clearContactFilter and applyContactFilter; each
 * notifies the adapter and redoes the empty state, and applyContactFilter also starts a
 * ContactsLoadTask. loadTask lets only one task run: startLoadTask creates one only while the
 * field is null, and the task calls clearLoadTask when it ends. The cursor and the photo loader
 * live from onCreateView to onDestroyView, which detaches and cancels a running task before
 * closing them.
 */
package com.raldenix.android.cheapCalls.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.raldenix.android.cheapCalls.Contact;
import com.raldenix.android.cheapCalls.R;
import com.raldenix.android.cheapCalls.framework.BaseListFragment;
import com.raldenix.android.cheapCalls.layout.ContactsCursorAdapter;
import com.raldenix.android.cheapCalls.support.ContactImageLoader;
import com.raldenix.android.cheapCalls.support.ContactUtils;
import com.raldenix.android.cheapCalls.support.FilteredContactCursor;

/**
 * The contacts page: the phone's contacts with a number, either all of them or only those having a
 * number outside the home region (button 0 / button 1). The filtered positions are worked out by
 * ContactsLoadTask off the main thread; a search field opens ContactSearchActivity.
 */
public class ContactsFragment extends BaseListFragment {

	/**
	 * Notified by ContactsLoadTask when a filtered result is ready.
	 */
	ContactsCursorAdapter contactsAdapter;

	/**
	 * Wraps the rows from queryContacts and switches between all of them and the filtered
	 * positions; it is closed in onDestroyView.
	 */
	private FilteredContactCursor cursor;
	/**
	 * Paused and resumed with the fragment, and shut down together with its view.
	 */
	private ContactImageLoader photoLoader;
	/**
	 * The running task, cleared by clearLoadTask when it ends, so at most one runs at a time.
	 */
	private ContactsLoadTask loadTask;
	private TextView emptyView;
	private View allButton;
	private View filteredButton;

	/**
	 * The same projection, selection and sort as FilteredContactCursor's own query, so its
	 * filtered positions point at the rows of this cursor.
	 */
	private Cursor queryContacts() {
		// Returns only contacts with a non-empty name and a phone number, sorted by name under the
		// device locale's collation.
		return getActivity().getContentResolver().query(
				android.provider.ContactsContract.Contacts.CONTENT_URI,
				ContactUtils.CONTACT_PROJECTION,
				"((display_name NOTNULL) AND (has_phone_number = 1) AND (display_name != ''))",
				null,
				"display_name COLLATE LOCALIZED ASC");
	}

	private void startLoadTask() {
		// A task that is still running is left alone; when it ends it calls clearLoadTask, so a
		// later call starts a new one.
		if (loadTask == null) {
			loadTask = new ContactsLoadTask(this);
			loadTask.execute(cursor);
		}
	}

	/**
	 * 0 = all contacts, 1 = filtered. The button of the list shown is disabled.
	 */
	void updateFilterButtons(int selected) {
		// selected 0 disables the all button and enables the filtered one; selected 1 does the
		// reverse.
		allButton.setEnabled(selected != 0);
		filteredButton.setEnabled(selected != 1);
	}

	void clearContactFilter() {
		cursor.setFiltered(false);
		// Fast scroll is on only while all contacts are shown.
		getListView().setFastScrollEnabled(true);
		contactsAdapter.notifyDataSetChanged();
		updateEmptyState();
	}

	/**
	 * Shows the positions worked out so far at once, then lets ContactsLoadTask refresh them.
	 */
	void applyContactFilter() {
		cursor.setFiltered(true);
		getListView().setFastScrollEnabled(false);
		contactsAdapter.notifyDataSetChanged();
		updateEmptyState();
		startLoadTask();
	}

	void clearLoadTask() {
		loadTask = null;
	}

	/**
	 * Exactly one of the list and the default text is visible after this call.
	 */
	void updateEmptyState() {
		// After a switch to the filter with no positions yet, getCount is 0, so the list is hidden
		// and the default text shows.
		boolean shown = contactsAdapter.getCount() > 0;
		getListView().setVisibility(shown ? View.VISIBLE : View.GONE);
		emptyView.setVisibility(shown ? View.GONE : View.VISIBLE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.contacts, container, false);
		emptyView = (TextView) rootView.findViewById(R.id.default_contacts);
		allButton = rootView.findViewById(R.id.contacts_all);
		allButton.setOnClickListener(new ContactsAllClickListener(this));
		filteredButton = rootView.findViewById(R.id.contacts_filtered);
		filteredButton.setOnClickListener(new ContactsFavoritesClickListener(this));
		((TextView) rootView.findViewById(R.id.contacts_search)).setOnEditorActionListener(new ContactsSearchListener(this));

		cursor = new FilteredContactCursor(queryContacts(), getActivity().getContentResolver(), getActivity());
		photoLoader = new ContactImageLoader(getActivity(), R.drawable.ic_contact_picture);
		contactsAdapter = new ContactsCursorAdapter(getActivity(), R.layout.contacts_list_item, cursor, photoLoader);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setListAdapter(contactsAdapter);
		getListView().setFastScrollEnabled(true);
		// The adapter also serves as the scroll listener.
		getListView().setOnScrollListener(contactsAdapter);
		// The list starts unfiltered, so the all button starts disabled.
		updateFilterButtons(0);
		updateEmptyState();
		// Unfiltered, the task only works out the filtered positions, so button 1 finds them ready.
		startLoadTask();
	}

	@Override
	public void onListItemClick(ListView listView, View itemView, int position, long id) {
		super.onListItemClick(listView, itemView, position, id);
		Intent i = new Intent(getActivity(), Contact.class);
		// The lookup key is read from the shared cursor at the clicked position.
		i.putExtra("CONTACT_LOOKUPKEY", ContactUtils.getLookupKey(cursor, position));
		startActivity(i);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Photos load only while the fragment is resumed.
		photoLoader.resume();
		// The filter refreshes its positions when they are older than 5 minutes.
		if (cursor.isFiltered()) {
			startLoadTask();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		photoLoader.pause();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// A running task is detached and cancelled without interrupting it, and the field is
		// cleared, before the cursor it reads is closed.
		if (loadTask != null) {
			loadTask.clearFragment();
			loadTask.cancel(false);
			loadTask = null;
		}
		cursor.close();
		photoLoader.shutdown();
	}
}
