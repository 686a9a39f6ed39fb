package com.raldenix.android.cheapCalls.framework;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.widget.ListView;

import com.raldenix.android.commons.logging.Log2;

/**
 * A base class for handling Action Bar in a {@link ListActivity} environment.
 * The list is looked up by {@code android.R.id.list}.
 */
public abstract class ActionBarListActivity extends ActionBarActivity  {

    private ListView listView;

    /**
     * Looks the list up once and caches it. The result is null when the layout has no view with
     * android.R.id.list; that case is logged rather than thrown.
     */
    protected ListView getListView() {
        if (listView == null) {
            listView = (ListView) this.findViewById(android.R.id.list);
        }
        
        if (listView != null) {
            
            // Runs on every call, so each call installs a new click listener in place of the
            // previous one.
            listView.setOnItemClickListener(new ActionBarListItemClickListener(this));
            
        } else {
            
            Log2.log("CHEAP_CALLS", "mList is porad nullll! :(  ");
            
        }
        
        return listView;
    }
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
    }

}
