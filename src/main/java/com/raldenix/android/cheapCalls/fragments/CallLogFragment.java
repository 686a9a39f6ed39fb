/*
 * Shows the call log stored in CheapCallsDatabase as a cursor-backed list. onCreateView opens the
 * database and a cursor, onStart wraps the cursor in a CallLogAdapter, and onDestroyView closes
 * both. Tapping a row starts the Call activity for that number and contact lookup key. The context
 * menu opens a chat or deletes one or all entries, after which a fresh cursor is swapped into the
 * adapter and either the list or the empty text is shown. The resumed and created flags decide
 * whether onResume requeries the cursor, and onStart shows a first-call dialog once when the
 * static flag asks for it.
 */
package com.raldenix.android.cheapCalls.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.raldenix.android.cheapCalls.Call;
import com.raldenix.android.cheapCalls.R;
import com.raldenix.android.cheapCalls.framework.BaseListFragment;
import com.raldenix.android.cheapCalls.framework.SessionCallback;
import com.raldenix.android.cheapCalls.im.ChatDetailActivity;
import com.raldenix.android.cheapCalls.layout.CallLogAdapter;
import com.raldenix.android.cheapCalls.support.AnalyticsTracker;
import com.raldenix.android.cheapCalls.support.AppPrefs;
import com.raldenix.android.cheapCalls.support.CheapCallsDatabase;
import com.raldenix.android.cheapCalls.support.Session;

/** This is the Call Log. A list backed by a database cursor. */
public class CallLogFragment extends BaseListFragment implements SessionCallback {
	
	/**
	 * Set in onStart and cleared in onPause. Together with created, it decides whether onResume
	 * requeries.
	 */
	private boolean resumed;
	/**
	 * Set in onViewStateRestored and cleared in onPause. While it is true, onResume skips the
	 * requery, because the view and its cursor were just set up.
	 */
	private boolean created;
	/**
	 * onContextItemSelected() acts on context-menu items only while this is true. onPageShown sets it and
	 * onPageHidden clears it.
	 */
	private boolean inContextMenu;
	private Cursor cursor;
	private CallLogAdapter logAdapter;
	private TextView emptyView;
	/**
	 * Static, so every instance shares one value. showFirstCallDialogIfNeeded reads it.
	 */
	public static boolean showFirstCallDialog = false;
	private ListView listView;
	/**
	 * Opened in onCreateView and closed in onDestroyView. All reads and deletions of log entries
	 * go through it.
	 */
	private CheapCallsDatabase callLogStore;
	
	private View rootView;

    @Override
    public void onPageHidden() {
        // The list is unregistered only while resumed. The flag is cleared either way, so
        // context-menu selections are ignored while the page is hidden.
        if (isResumed()) {
            unregisterForContextMenu(getListView());
        }
        inContextMenu = false;
    }

    private void showFirstCallDialogIfNeeded() {
        // The dialog appears at most once: it needs the static flag and no record in AppPrefs, and
        // the record is written right after showing.
        if (!AppPrefs.isFirstCallDialogShown(getActivity()) && showFirstCallDialog) {
            getActivity().showDialog(0);
            AnalyticsTracker.trackScreen(getActivity(), "Call Log - first call dialog");
            AppPrefs.setFirstCallDialogShown(getActivity());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
    		Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.call_log, container, false);
        // This makes the framework call onCreateOptionsMenu and onPrepareOptionsMenu for this
        // fragment.
        setHasOptionsMenu(true);

		emptyView = (TextView) rootView.findViewById(R.id.default_call_log);
		
		// The database and cursor opened here are closed and nulled in onDestroyView().
		callLogStore = new CheapCallsDatabase(getActivity());
		cursor = callLogStore.getCallLog();
				
		return rootView;
	}

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The first menu item is hidden when there is no cursor, as after onDestroyView, or when
        // the log has no entries.
        if (cursor == null || cursor.getCount() == 0) {
            menu.getItem(0).setVisible(false);
        } else {
            menu.getItem(0).setVisible(true);
        }
        super.onPrepareOptionsMenu(menu);
    }

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.call_log_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		
		// The list has no header rows, so the clicked position is used directly as the cursor row.
		cursor.moveToPosition(position);
		String number = cursor.getString(cursor.getColumnIndex("number"));
		String contactLookupKey = cursor.getString(cursor.getColumnIndex("contact_lookup_key"));

		Intent call = new Intent(getActivity(), Call.class);
		call.putExtra("EXTRA_NUMBER_TO_CALL", number);
		call.putExtra("CONTACT_LOOKUP_KEY", contactLookupKey);
        startActivity(call);

		super.onListItemClick(l, v, position, id);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch(item.getItemId()) {
		case R.id.call_log_menu_logout:
			Session.logoutLocal(getActivity());
			break;
		case R.id.call_log_menu_delete_all:
			callLogStore.clearCallLog();
			// A fresh cursor is queried after clearing and swapped into the adapter, then the
			// empty text is shown because no rows remain.
			cursor = callLogStore.getCallLog();
			if (cursor != null && logAdapter != null) {
				logAdapter.changeCursor(cursor);
				logAdapter.notifyDataSetChanged();
			}
			updateEmptyState();
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		
		return result;
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Selections are handled only while the page is shown; otherwise they fall through to the
		// superclass.
		if (inContextMenu) {
			AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			if (cursor != null && menuInfo != null) {
				cursor.moveToPosition(menuInfo.position);
	
				String number = cursor.getString(cursor.getColumnIndex("number"));
				String timestamp = cursor.getString(cursor.getColumnIndex("timestamp"));
	
				switch (item.getItemId()) {
					case 0: // chat
						Intent intent;
						String lookupKey = cursor.getString(cursor.getColumnIndex("contact_lookup_key"));
						// Without a lookup key, or when its contact is gone, the chat opens by raw
						// number instead of by contact URI.
						final Uri contactUri = lookupKey == null ? null : ContactsContract.Contacts.lookupContact(getActivity().getContentResolver(),
								Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, Uri.encode(lookupKey)));
						if (contactUri != null) {
							intent = new Intent(Intent.CATEGORY_APP_MESSAGING, contactUri);
							intent.putExtra("chatpartner_lookup_uri", contactUri.toString());
						} else {
							intent = new Intent(Intent.CATEGORY_APP_MESSAGING);
							intent.putExtra("chatpartner_number", number);
				    	}
						intent.setClass(getActivity(), ChatDetailActivity.class);			
						startActivity(intent);
						return true;
					case 1: // delete entry
						// The entry's timestamp is the key passed for deletion, then the cursor is
						// reloaded as for delete-all.
						callLogStore.deleteCallLogEntry(timestamp);
						cursor = callLogStore.getCallLog();
						if (cursor != null && logAdapter != null) {
							logAdapter.changeCursor(cursor);
							logAdapter.notifyDataSetChanged();
						}
						updateEmptyState();
						return true;
					case 2: // delete all
						callLogStore.clearCallLog();
						cursor = callLogStore.getCallLog();
						if (cursor != null && logAdapter != null) {
							logAdapter.changeCursor(cursor);
							logAdapter.notifyDataSetChanged();
						}
						updateEmptyState();
						return true;
				}
			}
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public void onPageShown() {
		if (isResumed()) {
			registerForContextMenu(getListView());
		}
		inContextMenu = true;
	}
		
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The cursor is closed before the database it came from. Both are nulled so later calls,
		// such as onPrepareOptionsMenu, see no cursor.
		if (cursor != null) {
			cursor.close();
			cursor = null;
		}
		if (callLogStore != null) {
			callLogStore.close();
			callLogStore = null;
		}
	}
	
	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		created = true;
	}
	
	private boolean canRequery() {
		// True only after onStart() has set resumed and onViewStateRestored() has not run since the last onPause(), which clears
		// both flags.
		return !created && resumed;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Item ids 0, 1 and 2 are exactly the cases onContextItemSelected switches on.
		menu.add(0, 0, 0, getString(R.string.call_log_context_menu_chat));
		menu.add(0, 1, 1, getString(R.string.call_log_context_menu_delete));
		menu.add(0, 2, 2, getString(R.string.call_log_context_menu_delete_all));
	}
	
	@Override
	public void onResume() {
		super.onResume();

		// A pause followed by a resume leaves resumed false, so there is no requery. A stop and
		// restart sets resumed again in onStart, and the cursor is then requeried unless
		// onViewStateRestored also ran.
		if (canRequery() && cursor != null) {
			cursor.requery();
			updateEmptyState();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		resumed = true;
		
		listView = getListView();
		if (cursor != null) {
			if (listView != null) {
				registerForContextMenu(listView);
			}
			// A new adapter is built over the same cursor on every start. With no cursor, no
			// adapter is made and the empty state is not updated here.
			logAdapter = new CallLogAdapter(getActivity(), R.layout.call_log_row, cursor);
			setListAdapter(logAdapter);
			updateEmptyState();
		}

		showFirstCallDialogIfNeeded();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		resumed = false;
		created = false;
	}

	/** Updates list view or empty view: shows empty text if the list is empty */
	private void updateEmptyState() {
		// Having no adapter counts as an empty list.
		if (logAdapter != null)
			showListOrEmpty(logAdapter.getCount() > 0);
		else {
			showListOrEmpty(false);
		}
	}
	
	/**
	 * Needs emptyView and listView set, which happens in onCreateView() and onStart().
	 */
	private void showListOrEmpty(boolean shown) {
		if (shown) {
			emptyView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		} else {
			listView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
}
