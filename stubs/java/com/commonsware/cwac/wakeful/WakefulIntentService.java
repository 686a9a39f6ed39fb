/*
 * Stand-in for CommonsWare's cwac-wakeful WakefulIntentService (not served by any registry): an
 * IntentService that hands each intent to doWakefulWork(Intent). It takes no wake lock.
 */
package com.commonsware.cwac.wakeful;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class WakefulIntentService extends IntentService {

	public WakefulIntentService(String name) {
		super(name);
	}

	protected abstract void doWakefulWork(Intent intent);

	public static void sendWakefulWork(Context ctxt, Intent i) {
		ctxt.startService(i);
	}

	public static void sendWakefulWork(Context ctxt, Class<?> clsService) {
		sendWakefulWork(ctxt, new Intent(ctxt, clsService));
	}

	@Override
	protected final void onHandleIntent(Intent intent) {
		doWakefulWork(intent);
	}
}
