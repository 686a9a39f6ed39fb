/*
 * Loads the user's message history through a progress loader when the screen is created. On
 * success it fills the list and sets a subtitle of new versus total messages. The empty view stays
 * as laid out until a successful result hides it; a failed result leaves the screen unchanged.
 * Each resume cancels the user messages notification.
 */
package com.raldenix.android.cheapCalls;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.raldenix.android.cheapCalls.backend.BackendResultValues;
import com.raldenix.android.cheapCalls.backend.User;
import com.raldenix.android.cheapCalls.framework.BaseFragmentActivity;
import com.raldenix.android.cheapCalls.layout.MessagesAdapter;
import com.raldenix.android.cheapCalls.adapter.HistoryLoader;
import com.raldenix.android.cheapCalls.support.AppPrefs;
import com.raldenix.android.cheapCalls.support.NotificationHelper;
import com.raldenix.android.commons.fragments.OnAsyncTaskLoaderResultReceived;
import com.raldenix.android.commons.fragments.ProgressAsyncTaskLoaderDialog;

/**
 * Shows user messages
 */
public class UserMessages
	extends BaseFragmentActivity
		implements 
			OnAsyncTaskLoaderResultReceived
{
	
	private TextView emptyView;
	
	private ListView messageList;
	
	private MessagesAdapter messageAdapter;

	/**
	 * Cancelling the loader keeps the screen open with its empty view.
	 */
	@Override
	public void onDialogCancelled(int which, ProgressDialog dialog) {
		
	}
	
	/**
	 * show list of messages
	 */
	public void showMessages(int which, ProgressDialog dialog, BackendResultValues result) {
		
		// On failure the screen is left unchanged, and no message is shown.
		if (result.isSuccess()) {
			
			messageAdapter = new MessagesAdapter(this, result.getValues());
			
			messageList.setAdapter(messageAdapter);
			
			messageList.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
			
			User user = AppPrefs.getUser(this);
			this.getSupportActionBar().setTitle(getString(R.string.user_message_title));
			// Combines the user's stored new-message count with the number of values received, for
			// example 2 new of 10. Requires a stored user.
			this.getSupportActionBar().setSubtitle(getString(R.string.user_message_new_vs_total, user.getNumberNote(), 
					result.getValues().size()) );
		}
	}

	@Override
	public void onResult(int which, ProgressDialog dialog, Object result) {
		
		showMessages(which, dialog, (BackendResultValues)result);
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.user_messages);
		
		this.emptyView = (TextView) this.findViewById(R.id.messages_default);
		this.messageList = (ListView) this.findViewById(R.id.messages_list);

		this.getSupportActionBar().setTitle(getString(R.string.user_message_title));
		
		// Loader id 0; its result arrives in onResult and is cast to BackendResultValues.
		ProgressAsyncTaskLoaderDialog.show(this, 0, 
				getString(R.string.user_message_title),
				getString(R.string.user_message_message),
				new HistoryLoader(this), 
				true);
	}
	
	@Override
	protected void onResume() {
	
		super.onResume();
		
		// Runs on every resume, not only on creation, so the notification is cleared whenever the
		// screen returns to view.
		NotificationHelper.cancelUserMessagesNotification(this);
	}	
}
