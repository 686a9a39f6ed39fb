/*
 * Wraps StoreBillingService calls and reports each outcome as a BillingResult through listener
 * interfaces. startSetup binds the service and answers at once. Inventory and consume calls run on
 * new threads and post their listener call through handler. The purchase flow keeps
 * purchaseRequestCode and purchaseListener between launchPurchaseFlow and handleActivityResult.
 * startSetup must come first, since the other calls read service; dispose clears it along with the
 * pending listener.
 */
package com.raldenix.android.commons.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

import billingstub.StoreBillingService;

/**
 * Client of the store's in-app billing service. Create it on the main thread: the callbacks of
 * the asynchronous calls are posted to the thread that created it. Purchases are not verified
 * here, so the public key handed in is not used; the app has its backend verify them.
 */
public class BillingClient {
	Context context;
	boolean debug;
	StoreBillingService service;
	/**
	 * Bound to the creating thread's looper, so every posted listener call runs on that thread.
	 */
	Handler handler = new Handler();
	/** request code and listener of the purchase flow under way */
	int purchaseRequestCode;
	PurchaseListener purchaseListener;

	public BillingClient(Context context, String base64PublicKey) {
		// Only the application context is kept, so the client holds no activity.
		this.context = context.getApplicationContext();
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	/**
	 * Connects to the store's billing service and tells whether in-app billing is available.
	 */
	public void startSetup(OnSetupFinishedListener listener) {
		service = StoreBillingService.bind(context);
		// The code comes straight from isBillingSupported for this package; 0 means supported, as
		// isSuccess counts it.
		BillingResult result = new BillingResult(service.isBillingSupported(context.getPackageName()), "setup");
		log(result);
		// Unlike the other calls, this listener runs on the caller's thread before startSetup
		// returns.
		listener.onSetupFinished(result);
	}

	/**
	 * Reads the owned, unconsumed purchases on a worker thread. The inventory handed to the
	 * listener is empty when the query failed.
	 */
	public void queryInventoryAsync(final InventoryListener listener) {
		// Copied into a local, so the worker keeps its service reference even if dispose clears
		// the field.
		final StoreBillingService store = service;
		new Thread(new Runnable() {
			@Override
			public void run() {
				Inventory inventory = new Inventory();
				Bundle owned = store.getPurchases(context.getPackageName());
				// A Bundle without RESPONSE_CODE yields getInt's default 0, which counts as
				// success.
				BillingResult result = new BillingResult(owned.getInt("RESPONSE_CODE"), "inventory");
				if (result.isSuccess()) {
					List<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
					List<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
					try {
						// Data and signature lists are paired by index; one malformed entry ends
						// the loop and turns the result into -1002.
						for (int i = 0; i < data.size(); i++) {
							inventory.addPurchase(new Purchase(data.get(i), signatures.get(i)));
						}
					} catch (JSONException e) {
						result = new BillingResult(-1002, "bad purchase data");
					}
				}
				finishQuery(listener, result, inventory);
			}
		}).start();
	}

	/**
	 * Opens the store's purchase screen for the product. Its result reaches the activity's
	 * onActivityResult with the request code and must be handed to handleActivityResult, which
	 * tells the listener.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, PurchaseListener listener, String developerPayload) {
		Bundle buy = service.getBuyIntent(context.getPackageName(), sku, developerPayload);
		int response = buy.getInt("RESPONSE_CODE");
		// A nonzero code means no purchase screen; the listener still hears of it, posted through
		// handler, and no flow state is stored.
		if (response != 0) {
			finishPurchase(listener, new BillingResult(response, "purchase not started"));
			return;
		}
		// Stored before the screen opens so handleActivityResult can match the result; a second
		// launch before the first result replaces both.
		purchaseRequestCode = requestCode;
		purchaseListener = listener;
		PendingIntent buyIntent = buy.getParcelable("BUY_INTENT");
		try {
			// The empty fill-in Intent and the zero flags add nothing to the store's intent.
			act.startIntentSenderForResult(buyIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (IntentSender.SendIntentException e) {
			finishPurchase(listener, new BillingResult(-1004, "purchase screen not opened"));
		}
	}

	/**
	 * Hands the purchase screen's result to the listener of the purchase flow. Returns false when
	 * the result is not one of that flow.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// A result with another request code leaves the pending flow untouched and returns false
		// to the caller.
		if (requestCode != purchaseRequestCode || purchaseListener == null) {
			return false;
		}
		PurchaseListener listener = purchaseListener;
		// Cleared before the listener runs, so a repeated result for the same code returns false.
		purchaseListener = null;
		// Missing result data counts as -1002; a missing RESPONSE_CODE extra defaults to 0.
		int response = data != null ? data.getIntExtra("RESPONSE_CODE", 0) : -1002;
		String purchaseData = data != null ? data.getStringExtra("INAPP_PURCHASE_DATA") : null;
		String signature = data != null ? data.getStringExtra("INAPP_DATA_SIGNATURE") : null;
		// Success needs all four: RESULT_OK, code 0 and both strings present; this listener call
		// is made directly, not posted.
		if (resultCode == Activity.RESULT_OK && response == 0 && purchaseData != null && signature != null) {
			try {
				listener.onPurchaseFinished(new BillingResult(0, "purchased"), new Purchase(purchaseData, signature));
			} catch (JSONException e) {
				listener.onPurchaseFinished(new BillingResult(-1002, "bad purchase data"), null);
			}
		} else {
			// A failed screen must not report success, so code 0 becomes 1; e.g. RESULT_CANCELED
			// with no RESPONSE_CODE extra reports 1.
			BillingResult result = new BillingResult(response != 0 ? response : 1, "not purchased");
			log(result);
			listener.onPurchaseFinished(result, null);
		}
		return true;
	}

	/**
	 * Consumes the purchase on a worker thread, so it can be bought again.
	 */
	public void consumeAsync(final Purchase purchase, final QueryListener listener) {
		final StoreBillingService store = service;
		new Thread(new Runnable() {
			@Override
			public void run() {
				final BillingResult result = consume(store, purchase);
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.onConsumeFinished(purchase, result);
					}
				});
			}
		}).start();
	}

	/**
	 * Consumes each purchase of the list on a worker thread.
	 */
	public void consumeAllAsync(final List<Purchase> purchases, final OwnedListener listener) {
		final StoreBillingService store = service;
		new Thread(new Runnable() {
			@Override
			public void run() {
				final List<BillingResult> results = new ArrayList<BillingResult>();
				for (Purchase purchase : purchases) {
					// Each purchase is consumed in turn and a failure does not stop the rest, so
					// results line up index by index with purchases.
					results.add(consume(store, purchase));
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.onConsumeMultiFinished(purchases, results);
					}
				});
			}
		}).start();
	}

	/**
	 * Lets go of the billing service; the client is not used afterwards.
	 */
	public void dispose() {
		// Worker threads already running keep their own copy of the service and still finish.
		service = null;
		purchaseListener = null;
	}

	BillingResult consume(StoreBillingService store, Purchase purchase) {
		// The purchase's token tells the store which purchase to consume.
		BillingResult result = new BillingResult(store.consumePurchase(context.getPackageName(), purchase.getToken()), "consume " + purchase.getSku());
		log(result);
		return result;
	}

	void finishQuery(final InventoryListener listener, final BillingResult result, final Inventory inventory) {
		// Logged on the calling thread; only the listener call moves to the handler's thread.
		log(result);
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onQueryInventoryFinished(result, inventory);
			}
		});
	}

	void finishPurchase(final PurchaseListener listener, final BillingResult result) {
		log(result);
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onPurchaseFinished(result, null);
			}
		});
	}

	void log(BillingResult result) {
		if (debug) {
			Log.d("BillingClient", result.toString());
		}
	}

}
