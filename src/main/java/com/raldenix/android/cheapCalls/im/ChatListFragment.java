/*
 * Shows the chat conversations stored in the app database and refreshes them from the backend.
 * onCreate opens the database and its conversations cursor, onCreateView wraps that cursor in a
 * ChatListAdapter, and onResume starts a ChatListLoadTask whose successful result requeries the
 * cursor. Row clicks reach the host activity through ListCallbacks, which onAttach requires and
 * onDetach swaps for the logging default. The image loader is resumed, paused and shut down with
 * the fragment, and onDestroy closes the cursor and database.
 */
package com.raldenix.android.cheapCalls.im;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.raldenix.android.cheapCalls.R;
import com.raldenix.android.cheapCalls.support.CheapCallsDatabase;
import com.raldenix.android.cheapCalls.support.ContactImageLoader;
import com.raldenix.android.cheapCalls.support.Session;

public class ChatListFragment extends ListFragment {

    /**
     * Logging callbacks used while no activity is attached, so a click then only writes to the
     * log.
     */
    private static ListCallbacks defaultCallbacks = new LoggingListCallbacks();

    private ContactImageLoader imageLoader;
    private ListCallbacks callbacks = defaultCallbacks;

    /**
     * Checked row, saved under and restored from "activated_position"; INVALID_POSITION means
     * none.
     */
    private int activatedPosition = ListView.INVALID_POSITION;
    private ChatListLoadTask listTask;

    CheapCallsDatabase database;
    Cursor cursor;

    Context context;

    private void startLoading() {

        // An AsyncTask executes only once, so a new task is built when there is none or the last
        // has finished.
        if (listTask == null || listTask.isFinished()) {
            listTask = new ChatListLoadTask(this);
        }

        if (!listTask.isStarted() && !(listTask.isFinished())) {
            // The session token is the single parameter the task passes on to the backend.
            listTask.execute(new String[]{ Session.getToken(getActivity()) });
        }
    }

    protected void onListLoaded(final ChatItemsResult inResult) {
        if (inResult.isSuccess()) {
            requeryCursor(); // update the list

            if (isResumed() || !isAdded()) {
            } else {

            }
        }
    }

    private void setActivatedPosition(int position) {
        if (position == ListView.INVALID_POSITION) {
            // Clearing unchecks the position stored before; setting checks the new one.
            getListView().
                    setItemChecked(activatedPosition, false);
        } else {
            getListView().
                    setItemChecked(position, true);
        }

        activatedPosition = position;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        imageLoader = new ContactImageLoader(getActivity(), R.drawable.ic_contact_picture);
        // context was set in onCreate, which runs before onCreateView, so the adapter gets the
        // activity and the cursor opened there.
        setListAdapter(new ChatListAdapter(context, R.layout.chat_list_row, cursor, imageLoader));

        View rootView = inflater.inflate(R.layout.fragment_chat_list, container, false);
        // Alpha 80 of 255 leaves the background mostly transparent.
        rootView.getBackground().setAlpha(80);

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // The host activity must implement ListCallbacks; otherwise attaching throws
            // IllegalStateException.
            if (activity instanceof ListCallbacks) {
                callbacks = (ListCallbacks) activity;
            }
            else {
                throw new IllegalStateException("Activity must implement fragment's callbacks.");
            }
        }
        catch (final ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement fragment's callback");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();

        // This cursor is the one the adapter receives in onCreateView; it and the database are
        // closed in onDestroy().
        database = new CheapCallsDatabase(context);
        cursor = database.getChatConversations();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Requeries so the new view shows current database rows before any backend load completes.
        requeryCursor();

        // Restore the previously serialized activated item position.
        if (savedInstanceState != null && savedInstanceState.containsKey("activated_position")) {
            setActivatedPosition(savedInstanceState.getInt("activated_position"));
        }
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        super.onListItemClick(listView, view, position, id);

        // Passes the row id from the cursor, not the list position.
        callbacks.
                onItemSelected(id);
    }

    public void setSelectable(boolean selectable) {
        // Needs the list view, so it can be called only once the view exists.
        getListView().setChoiceMode(selectable ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_NONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();
        return super.onOptionsItemSelected(item);
    }

    public void requeryCursor() {
        // Reruns the cursor's original query synchronously on the calling thread.
        cursor.requery();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Drops the activity reference so it is not held after detaching.
        callbacks = defaultCallbacks;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        // Long presses on rows now open a context menu through onCreateContextMenu.
        registerForContextMenu(getListView());

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (activatedPosition != ListView.INVALID_POSITION) {
            // Serialize and persist the activated item position.
            outState.putInt("activated_position", activatedPosition);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {

        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (imageLoader != null) {
            imageLoader.resume();
        }

        // A load starts each time onResume() runs; startLoading skips it while one is still running.
        startLoading();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (imageLoader != null) {
            imageLoader.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (imageLoader != null) {
            // Shut down here for good, after the pause already done in onPause.
            imageLoader.shutdown();
        }
        // The cursor and database are null if onCreate(Bundle) never ran.
        if (cursor != null)
            cursor.close();
        if (database!=null)
            database.close();
    }
}
