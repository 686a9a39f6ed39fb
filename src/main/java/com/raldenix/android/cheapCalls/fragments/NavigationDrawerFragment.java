package com.raldenix.android.cheapCalls.fragments;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.raldenix.android.cheapCalls.R;
import com.raldenix.android.commons.logging.Log2;

/**
 * Fragment used for managing interactions for and presentation of a navigation drawer.
 */
public class NavigationDrawerFragment 
    extends Fragment {
    
    /**
     * Remember the position of the selected item.
     */
    private static final String    		PERSISTABLE_MENU_ITEM_POSITION = "selected_navigation_drawer_position";    
    
    // ===========================================================
    // Fields
    // ===========================================================
        
    /** Preference key that is set to true once the user has opened the drawer manually. */
    static final String    				PREFERENCE_DRAWER_INITIALLY_EXPANDED = "navigation_drawer";
    
    /** Helper component that ties the action bar to the navigation drawer. */
    ActionBarDrawerToggle 	   			drawerToggle;
    
    /**
     * A pointer to the current callbacks instance (the Activity).
     */
    private NavigationDrawerCallbacks 	callbacks;
    
    /**
     * True once the user has opened the drawer manually; until then the drawer is opened in
     * {@link #setUp(int, DrawerLayout)}.
     */
    boolean 					   		userLearnedDrawer;
    
    private DrawerLayout 		   		drawerLayout;    
    private ListView     		   		drawerList;
    private View     			   		drawerContainer;    
    private int          		   		currentPosition 	 = 0;     
    private boolean      		   		fromSavedState;    
    
    // ===========================================================
    // Methods
    // ===========================================================

    private void setupActionBar() {
        // A null action bar, for example with no getActivity() yet, leaves the bar unchanged.
        ActionBar actionBar = getActionBar();        
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
            actionBar.setTitle(R.string.app_name);                
        }
    }
    
    private ActionBar getActionBar() {
    	ActionBar actionBar;
    	
    	// Returns null when getActivity() is null. Otherwise it assumes the host is an ActionBarActivity,
    	// and the cast fails for any other activity.
    	actionBar = getActivity() != null ? ((ActionBarActivity) getActivity()).getSupportActionBar() : null;
        return actionBar;
    }
    
    /**
     * Can run before the list, the drawer layout or the callbacks are assigned, so each step is
     * guarded separately. The position is always stored, even when nothing else is available yet.
     */
    void selectItem(int position) {
        currentPosition = position;
        if (drawerList != null) {
            drawerList.setItemChecked(position, true);
        }
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(drawerContainer);
        }
        if (callbacks != null) {
            // Position 0 is reported on a fresh start. After restoration it is the saved position.
            callbacks.onNavigationDrawerItemSelected(position);
        }
    }
    
    // ===========================================================
    // SuperClass/Interface Methods
    // ===========================================================
    
    @Override    
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	ArrayAdapter<String>  listAdapter;
    	    	    	    	
        drawerList = (ListView) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);                
        drawerList.setOnItemClickListener(new DrawerItemClickListener(this));
        // Needs a non-null action bar, because its getThemedContext() supplies the adapter's context. The items
        // come from R.array.menu_drawer in resource order.
        listAdapter = new ArrayAdapter<String>(getActionBar().getThemedContext(),
        								       android.R.layout.simple_list_item_1,
        								       android.R.id.text1,
        								       getResources().getStringArray(R.array.menu_drawer));
        drawerList.setAdapter(listAdapter);
        // Restores the check mark for a position chosen before the list view existed.
        drawerList.setItemChecked(currentPosition, true);                   
        return drawerList;
    } 
    
    /**
     * Users of this fragment must call this method to set up the navigation drawer interactions.
     * 
     * @param fragmentId 	The android:id of this fragment in its activity's layout.
     * @param drawerLayout 	The DrawerLayout containing this fragment's UI.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {        
    	ActionBar actionBar;
    	
        // Looks up the container in getActivity() by the id given by the caller. openDrawer and closeDrawer
        // later replace it with R.id.navigation_drawer.
        drawerContainer = getActivity().findViewById(fragmentId);
        this.drawerLayout = drawerLayout;
        
        // Set a custom shadow that overlays the main content when the drawer opens
        this.drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
        
        actionBar = getActionBar();
        // Needs the host to have an action bar. A null result here throws.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        // ActionBarDrawerToggle ties together the the proper interactions
        // between the navigation drawer and the action bar app icon.
        drawerToggle = new NavigationDrawerToggle(this,
                                                  getActivity(),                    // host Activity
                                                  this.drawerLayout,      // DrawerLayout object
                                                  R.drawable.ic_navigation_drawer,    // nav drawer image to replace 'Up' caret
                                                  R.string.drawer_open,  // 'open drawer' description for accessibility
                                                  R.string.drawer_close);  // 'close drawer' description for accessibility
            
        // If the user hasn't 'learned' about the drawer, open it to introduce them to the drawer.
        if (!userLearnedDrawer && !fromSavedState) {
            this.drawerLayout.openDrawer(drawerContainer);
        }

        // Defer code dependent on restoration of previous instance state.
        this.drawerLayout.post(new DrawerSyncRunnable(this));                    
        // The toggle gets drawer events from now on, which is how the user's first manual opening
        // gets recorded.
        this.drawerLayout.setDrawerListener(drawerToggle);        
    }

    

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host must implement NavigationDrawerCallbacks. Otherwise attaching fails with a
            // message that names the interface.
            callbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);                        
        // Defaults to false, so the drawer opens automatically on setUp until the user has opened
        // it once.
        userLearnedDrawer = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean(PREFERENCE_DRAWER_INITIALLY_EXPANDED, false);
        if (savedInstanceState != null) {
            currentPosition = savedInstanceState.getInt(PERSISTABLE_MENU_ITEM_POSITION);
            // fromSavedState stops setUp from auto-opening the drawer again after recreation.
            fromSavedState = true;
        }
        selectItem(currentPosition);
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // If the drawer is not showing, add items to the action bar.
        if (drawerLayout != null && !isDrawerOpen()) {
            inflater.inflate(R.menu.action_bar_menu, menu);
            setupActionBar();            
        }
        super.onCreateOptionsMenu(menu, inflater);
    }    
    
    public boolean isDrawerOpen() {        
        // False whenever setUp has not supplied a drawer layout.
        return drawerLayout != null && drawerLayout.isDrawerOpen(drawerContainer);
    }    
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Pass the event to ActionBarDrawerToggle, if it returns true, then it has handled the app icon touch event.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    
    public void openDrawer() {
        // Open the drawer
    	Log2.log("CHEAP_CALLS", "OpenDrawer");
        // Needs setUp to have assigned drawerLayout first.
        drawerContainer = getActivity().findViewById(R.id.navigation_drawer);
        drawerLayout.openDrawer(drawerContainer);
    }

    public void closeDrawer() {
        // Close the drawer
    	Log2.log("CHEAP_CALLS", "CloseDrawer");
        drawerContainer = getActivity().findViewById(R.id.navigation_drawer);
        drawerLayout.closeDrawer(drawerContainer);
    }
    
    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach, so later selectItem calls skip the callback instead of reaching the
        // old activity.
        callbacks = null;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This fragment contributes items to the action bar.
        setHasOptionsMenu(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {        
        super.onSaveInstanceState(outState);
        // Stored under the same key that onCreate(Bundle) reads back.
        outState.putInt(PERSISTABLE_MENU_ITEM_POSITION, currentPosition);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forward the new configuration the drawer toggle component.
        drawerToggle.onConfigurationChanged(newConfig);
    }
    
}
