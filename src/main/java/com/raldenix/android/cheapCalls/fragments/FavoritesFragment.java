/*
 * Shows the favourite contacts from the app's database in a list. It shows a placeholder text when
 * the list is empty, and offers a delete-all menu and a context menu to delete, edit or chat.
 * onStart opens the store, queries a cursor and builds the adapter and image loader. onStop closes
 * and nulls all three, so any method that touches them must run between these two calls. Every
 * change to the store is followed by refreshList, which re-queries, swaps the adapter's cursor and
 * updates which of the list or the placeholder is visible.
 */
package com.raldenix.android.cheapCalls.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.Contacts;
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

import com.raldenix.android.cheapCalls.Contact;
import com.raldenix.android.cheapCalls.R;
import com.raldenix.android.cheapCalls.framework.BaseListFragment;
import com.raldenix.android.cheapCalls.framework.SessionCallback;
import com.raldenix.android.cheapCalls.im.ChatDetailActivity;
import com.raldenix.android.cheapCalls.layout.ContactsCursorAdapter;
import com.raldenix.android.cheapCalls.support.CheapCallsDatabase;
import com.raldenix.android.cheapCalls.support.ContactImageLoader;

public class FavoritesFragment 
                extends         BaseListFragment
                implements      SessionCallback {
    
    private View                                    rootView;
    private Cursor                                  cursor;
    private ListView                                listView;
    /**
     * Opened in onStart and closed and set to null in onStop.
     */
    private CheapCallsDatabase                      favoritesStore;
    private ContactsCursorAdapter                   cursorAdapter;
    private TextView                                defaultView;
    /**
     * Created with each adapter in initAdapter, because onStop shuts down the previous loader.
     */
    private ContactImageLoader                      photoLoader;
    
    /**
     * Builds a new adapter around the current cursor and loader; onStart must set cursor and
     * listView before calling it.
     */
    private void initAdapter()                { photoLoader = new ContactImageLoader(getActivity(), R.drawable.ic_contact_picture);
    					    	                    cursorAdapter = new ContactsCursorAdapter(getActivity(),
													      	      		     				  R.layout.contacts_list_item,
													      	      		     				  cursor,
																							  photoLoader);
													listView.setAdapter(cursorAdapter);
													listView.setFastScrollEnabled(true);
	}
    
	/**
	 * Queries the favourites again, since the cursor holds the keys stored when it was made. Also
	 * recomputes which of the list or the default text is visible, so a store change that empties
	 * the list shows the placeholder.
	 */
	private void refreshList()                { cursor = favoritesStore.getFavoriteContacts();
											    cursorAdapter.changeCursor(cursor);
											    updateEmptyState();
	}
    
	private void updateEmptyState() {        
        // A null adapter counts as empty, so the placeholder shows.
        showList(cursorAdapter != null ? cursorAdapter.getCount() > 0 : false);
	}
    
	private void openContactEditor(String key) {
		Uri 	lookupUri;
		Uri 	contactUri;
		
		lookupUri  = Contacts.CONTENT_LOOKUP_URI;
 		// Resolves the lookup key through the contacts provider. A key whose contact no longer
 		// exists gives null, and then no editor opens.
 		contactUri = Contacts.lookupContact(getActivity().getContentResolver(), Uri.withAppendedPath(lookupUri, Uri.encode(key)));
 		if (contactUri != null) {
 			startActivity(new Intent(Intent.ACTION_EDIT, contactUri));
 		}
	}    
	
	private void showList(final boolean show) {    	        	
    	if (show) {
    		defaultView.setVisibility(View.GONE);
    		listView.setVisibility(View.VISIBLE);
    	} else {
    		listView.setVisibility(View.GONE);
    		defaultView.setVisibility(View.VISIBLE);
    	}
	}
	
    private String lookupKeyAt(int position) {
    	String 	lookupKey;
    	int	   	idx;
    	
    	// Moves the cursor shared with the adapter; the position must be inside the cursor. If the
    	// "lookup" column is missing, getColumnIndex returns -1 and getString throws.
    	cursor.moveToPosition(position);
    	idx 	  = cursor.getColumnIndex("lookup");
    	lookupKey = cursor.getString(idx);
    	return lookupKey;
	}
    
	@Override
	public void onPageHidden() {                         
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {    	
        rootView = inflater.inflate(R.layout.favorites, container, false);
        defaultView = (TextView) rootView.findViewById(R.id.default_favorites);
        // Needed for onCreateOptionsMenu to be called and add the delete-all item.
        setHasOptionsMenu(true);
    	return rootView;
    }
    
    @Override
	public void onListItemClick(ListView listView, View itemView, int position, long id) {
		super.onListItemClick(listView, itemView, position, id);		
		String key = lookupKeyAt(position);
        Intent	i = new Intent(getActivity(), Contact.class);
        // The contact screen receives only the lookup key, under the extra name
        // "CONTACT_LOOKUPKEY".
        i.putExtra("CONTACT_LOOKUPKEY", key);
        startActivity(i);
	}
    
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.favorites_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {        
        boolean    result = false;
		
		switch (item.getItemId()) {
            case R.id.favorites_delete_all:
            	// Passes null instead of a single lookup key, then re-queries so the list matches
            	// the store.
            	favoritesStore.removeFavorite(null);
				refreshList();
                result = true;
                break;        
        }
        return result;
	}
    
    @Override
	public boolean onContextItemSelected(MenuItem item) {
		Uri			lookupUri;
        Uri 		contactUri;
		String 		key;
		Intent		i;
		
        // The menu position indexes the same cursor that lookupKeyAt reads.
        AdapterView.AdapterContextMenuInfo 	      info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        boolean result = true;
        
                switch (item.getItemId()) {
                    case R.id.favorites_context_menu_delete:
                    	key = lookupKeyAt(info.position);
                    	// The store removal happens before refreshList, so the re-query no longer
                    	// returns the deleted row.
                    	favoritesStore.removeFavorite(key);
                    	refreshList();
                        result = true;
                        break;
                    
                    
    				case R.id.favorites_context_menu_edit:                    	
                    	key = lookupKeyAt(info.position);
                    	openContactEditor(key);
                        result = true;
                        break;
                    
                    case R.id.favorites_context_menu_chat:
                        lookupUri  = Contacts.CONTENT_LOOKUP_URI;
                        contactUri = Contacts.lookupContact(getActivity().getContentResolver(),
                                                            Uri.withAppendedPath(lookupUri, Uri.encode(lookupKeyAt(info.position))));
                        // A contact deleted from the phone book since the list was loaded has no
                        // chat to open.
                        if (contactUri == null) {
                            break;
                        }
                        // The chat URI is passed both as the intent data and as the
                        // "chatpartner_lookup_uri" extra; setClass then makes the intent explicit
                        // for ChatDetailActivity.
                        i = new Intent(Intent.CATEGORY_APP_MESSAGING, contactUri);

                        i.putExtra("chatpartner_lookup_uri", contactUri.toString());
                        i.setClass(getActivity(), ChatDetailActivity.class);
                        startActivity(i);
                        result = true;
                        break;
                    
                    default:
                        // Items this fragment does not own go to the superclass, and its result is
                        // returned.
                        result = super.onContextItemSelected(item);
                        break;
                }
                return result;
	}

    @Override
    public void onPageShown() {        
        // Before onStart or after onStop, the store or adapter is null, so refreshList throws; the
        // exception is swallowed and the page stays as it was.
        try {
        	refreshList();
        } catch (Exception e) { }
    }

    @Override
    public void onStart() {        
        super.onStart();
        listView 		= getListView();
		// A new store and cursor are opened on each start, matching the closes in onStop.
		favoritesStore	= new CheapCallsDatabase(getActivity());
		cursor		 	= favoritesStore.getFavoriteContacts();
		initAdapter();
		// Registers the list so that a long press calls onCreateContextMenu.
		registerForContextMenu(listView);
		updateEmptyState();
    }
    
    @Override
	public void onStop() {
    	super.onStop();
		if (cursor != null) {			
			// The cursor is closed before the store that produced it.
			cursor.close();
			cursor = null;
		}
		
		if (favoritesStore != null) {
			favoritesStore.close();
			favoritesStore = null;
		}
		
		if (photoLoader != null) {
			photoLoader.shutdown();
			photoLoader = null;
		}
	}
    
    @Override
    public void onDestroyView() {        
    	super.onDestroyView();		        
    }
    
    @Override 
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		// The activity adds its own entries first, then this fragment's favorites_context_menu
		// entries are added to the same menu.
		getActivity().onCreateContextMenu(menu, view, menuInfo);
		getActivity().getMenuInflater().inflate(R.menu.favorites_context_menu, menu);
	}
    
    @Override
    public void onResume() {    	
        super.onResume();
        // Runs after onStart, so the store and adapter exist; it re-queries so that changes made
        // while paused appear.
        refreshList();
        updateEmptyState();
        if (photoLoader != null) {
        	photoLoader.resume();
        }
	}

    @Override
    public void onPause() {    	
        super.onPause();
        // Image loading pauses here and resumes in onResume().
        if (photoLoader != null) {
        	photoLoader.pause();
        }
    }  
}
