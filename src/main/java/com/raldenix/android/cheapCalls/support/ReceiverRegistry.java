/*
 * Creates the app's news and verification receiver and registers it at priority 2 for both
 * actions. Only senders that hold the app's broadcast permission can reach it. onReceive runs on
 * the Looper of the thread that registers it.
 */
package com.raldenix.android.cheapCalls.support;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;

public class ReceiverRegistry 
{
	public static BroadcastReceiver createReceiver()
	{
		return new CheapCallsReceiver();
	}

	public static void registerNewsReceiver(Context context, BroadcastReceiver receiver)
	{
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.raldenix.android.cheapCalls.action.NEWS_AVAILABLE");
		intentFilter.addAction("com.raldenix.android.cheapCalls.action.VERIFICATION_REQUIRED");
		intentFilter.setPriority(2);
	  context.registerReceiver(receiver, intentFilter, "com.raldenix.android.cheapCalls.SEND_CHEAPCALLS_BROADCAST", new Handler());
	}
}
