/*
 * Loads the bill statement in the background and shows it as a list. onCreate builds the views and
 * hands a RateLoader to ProgressAsyncTaskLoaderDialog, which shows a progress dialog and later
 * calls onResult on this activity. onResult casts the result and passes it to showBills, which
 * swaps the default message for the filled list. The views found in onCreate are the state that
 * the result path shares, and the load only starts after they are set.
 */
package com.raldenix.android.cheapCalls;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.raldenix.android.cheapCalls.adapter.RateLoader;
import com.raldenix.android.cheapCalls.backend.BackendResultItems;
import com.raldenix.android.cheapCalls.framework.BaseFragmentActivity;
import com.raldenix.android.cheapCalls.layout.BillingAdapter;
import com.raldenix.android.commons.fragments.OnAsyncTaskLoaderResultReceived;
import com.raldenix.android.commons.fragments.ProgressAsyncTaskLoaderDialog;

/**
 * Lists the bills of the statement loaded by RateLoader behind a progress dialog. The default
 * message stays until a successful result arrives.
 */
public class Billing extends BaseFragmentActivity implements OnAsyncTaskLoaderResultReceived
{

	private ListView billList;
	private BillingAdapter billAdapter;
	private TextView defaultMessage;

	/**
	 * No FLAG_ACTIVITY_NEW_TASK is set, so the context is expected to be an Activity; Android
	 * refuses startActivity from other contexts without that flag.
	 */
	public static void launch(Context context)
	{
		Intent intent = new Intent(context, Billing.class);
		context.startActivity(intent);
	}

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.billing);
		defaultMessage = (TextView) findViewById(R.id.billing_default);
		billList = (ListView) findViewById(R.id.billing_list);
		getSupportActionBar().setTitle(getString(R.string.billing_activity_title));

		// Request id 0; the result is delivered to onResult.
		ProgressAsyncTaskLoaderDialog.show(this, 0,
			getString(R.string.billing_title),
			getString(R.string.billing_message), new RateLoader(this), true);
	}

	@Override
	public void onResult(int requestId, ProgressDialog dialog, Object result)
	{
		// RateLoader yields BackendResultItems.
		showBills(requestId, dialog, (BackendResultItems) result);
	}

	@Override
	public void onDialogCancelled(int requestId, ProgressDialog dialog)
	{

	}

	public void showBills(int requestId, ProgressDialog dialog, BackendResultItems bills)
	{
		// On failure nothing changes, so the list stays hidden and the default message stays
		// visible.
		if (bills.isSuccess())
		{
			// Each successful result builds a new adapter, replacing any earlier one.
			billAdapter = new BillingAdapter(this, bills.getItems());
			billList.setAdapter(billAdapter);
			billList.setVisibility(View.VISIBLE);
			defaultMessage.setVisibility(View.GONE);
		}
	}
}
