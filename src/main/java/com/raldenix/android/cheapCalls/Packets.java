/*
 * Shows the user's minute packs. onCreate puts the stored user's balance and pack counts in the
 * action bar subtitle, then runs ProductLoader under a progress dialog with request id 0. The
 * loader's result comes back through onResult, and showPacks swaps the default message for the
 * list only when the backend reports success.
 */
package com.raldenix.android.cheapCalls;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.raldenix.android.cheapCalls.adapter.ProductLoader;
import com.raldenix.android.cheapCalls.backend.BackendResultEntries;
import com.raldenix.android.cheapCalls.backend.User;
import com.raldenix.android.cheapCalls.framework.BaseFragmentActivity;
import com.raldenix.android.cheapCalls.layout.MinutesPackAdapter;
import com.raldenix.android.cheapCalls.support.AppPrefs;
import com.raldenix.android.commons.fragments.OnAsyncTaskLoaderResultReceived;
import com.raldenix.android.commons.fragments.ProgressAsyncTaskLoaderDialog;

public class Packets extends BaseFragmentActivity implements OnAsyncTaskLoaderResultReceived
{

	private ListView packList;
	private MinutesPackAdapter packAdapter;
	private TextView defaultMessage;

	public static void launch(Context context)
	{
		Intent intent = new Intent(context, Packets.class);
		context.startActivity(intent);
	}

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.minutes_packs);
		defaultMessage = (TextView) findViewById(R.id.minutes_pack_default);
		packList = (ListView) findViewById(R.id.minutes_pack_list);
		// A stored user must be present, since its getters are called without a check for the
		// subtitle.
		User user = AppPrefs.getUser(this);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle(getString(R.string.user_minutes_packs_activity_title));
		// The subtitle reads "<amount> + <packTel> min + <packSms> SMS + <packUnits> min/sms".
		actionBar.setSubtitle(getString(
			R.string.user_minutes_packs_activity_title_values,
			user.getAmount() + " + " + user.getPackTel()
				+ " min + " + user.getPackSms() + " SMS + " + user.getPackUnits()
				+ " min/sms"));

		ProgressAsyncTaskLoaderDialog.show(this, 0,
			getString(R.string.user_minutes_packs_title),
			getString(R.string.user_minutes_packs_message), new ProductLoader(this), true);
	}

	
	protected void onResume()
	{
		super.onResume();
		
	}

	@Override
	public void onResult(int requestId, ProgressDialog dialog, Object result)
	{
		// The result is cast without a check, so the loader must deliver a BackendResultEntries.
		showPacks(requestId, dialog, (BackendResultEntries) result);
	}

	@Override
	public void onDialogCancelled(int requestId, ProgressDialog dialog)
	{

	}

	/**
	 * On failure nothing changes here, so the default message stays as it was; each success builds
	 * a new adapter that replaces any earlier one.
	 */
	public void showPacks(int requestId, ProgressDialog dialog, BackendResultEntries entries)
	{
		if (entries.isSuccess())
		{
			packAdapter = new MinutesPackAdapter(this, entries.getEntries());
			packList.setAdapter(packAdapter);
			packList.setVisibility(View.VISIBLE);
			defaultMessage.setVisibility(View.GONE);

		}

	}
}
