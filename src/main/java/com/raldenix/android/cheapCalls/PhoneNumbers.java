/*
 * Lets the user pick a phone number from the contacts and returns it to the caller. onCreate sets
 * up the list first, then loadNumbers queries phone rows into a cursor managed by the activity and
 * binds it through ContactsDetailAdapter, with ContactImageLoader supplying pictures. A tap reads
 * the number and lookup key of the tapped row and finishes with RESULT_OK and a call-shortcut
 * intent built by ContactUtils. The image loader is paused, resumed and shut down with the
 * activity.
 */
package com.raldenix.android.cheapCalls;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.raldenix.android.cheapCalls.framework.BaseListActivity;
import com.raldenix.android.cheapCalls.layout.ContactsDetailAdapter;
import com.raldenix.android.cheapCalls.support.ContactImageLoader;
import com.raldenix.android.cheapCalls.support.ContactUtils;

public class PhoneNumbers extends BaseListActivity
{
	private ContactImageLoader imageLoader;
	Cursor contactsCursor;
	private TextView defaultMessage;
	private ListView numberList;

	private void finishWithNumber(String phoneNumber, String lookupKey)
	{
		Intent intent = ContactUtils.createCallShortcut(this, lookupKey, phoneNumber);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Sets the layout and click handling. It must run before loadNumbers, which puts
	 * the adapter on numberList.
	 */
	private void initViews()
	{
		setContentView(R.layout.phone_numbers);
		defaultMessage = (TextView) findViewById(R.id.default_numbers);
		numberList = getListView();
		numberList.setFastScrollEnabled(true);
		numberList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter is built on this same cursor, so the list position is the cursor
				// row; column indexes are looked up again on each tap.
				contactsCursor.moveToPosition(position);
				int lookupColumn = contactsCursor.getColumnIndex(Phone.LOOKUP_KEY);
				int phoneColumn = contactsCursor.getColumnIndex(Phone.NUMBER);
				String number = contactsCursor.getString(phoneColumn);
				String token = contactsCursor.getString(lookupColumn);
				finishWithNumber(number, token);
			}

		});
	}

	private void loadNumbers()
	{
		imageLoader = new ContactImageLoader(this, R.drawable.ic_contact_picture);
		contactsCursor = ContactUtils.queryPhones(this);
		// startManagingCursor ties the cursor's deactivate, requery and close to the activity
		// lifecycle.
		startManagingCursor(contactsCursor);
		ContactsDetailAdapter adapter = new ContactsDetailAdapter(this, R.layout.phone_numbers_row,
			contactsCursor, imageLoader);

		numberList.setAdapter(adapter);

		// With zero rows the list and default message keep the visibility the layout gives them.
		if (contactsCursor.getCount() > 0)
		{
			numberList.setVisibility(View.VISIBLE);
			defaultMessage.setVisibility(View.GONE);
		}

	}

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		initViews();
		loadNumbers();

	}

	protected void onDestroy()
	{
		super.onDestroy();
		if (imageLoader != null) imageLoader.shutdown();
	}

	protected void onPause()
	{
		super.onPause();
		if (imageLoader != null) imageLoader.pause();
	}

	protected void onResume()
	{
		super.onResume();

		if (imageLoader != null) imageLoader.resume();
	}
}
