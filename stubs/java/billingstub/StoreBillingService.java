/*
 * Stand-in for the store's in-app billing service (on a device a service of the store app that the app
 * binds to). It answers as a store where nothing is paid: nothing is owned, and a purchase flow ends
 * unpaid (the purchase screen closes as cancelled, without purchase data). Only a test's own call to
 * {@link #setPurchase} makes a product paid: the next purchase flow for it ends with a purchase that stays
 * owned until it is consumed. The stand-in holds no key: the signature comes from the signer the test
 * hands in. There is one store per application, so every test starts with an empty one.
 */
package billingstub;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Function;

public class StoreBillingService {

	public static final int RESULT_OK = 0;
	public static final int RESULT_USER_CANCELED = 1;
	public static final int RESULT_ITEM_NOT_OWNED = 8;

	private static final Map<Context, StoreBillingService> STORES = new WeakHashMap<Context, StoreBillingService>();

	private final Context context;
	/** products a test paid for: product id → signer of the purchase data */
	private final Map<String, Function<String, String>> paid = new HashMap<String, Function<String, String>>();
	/** owned purchases not yet consumed: token → {purchase data, signature} */
	private final Map<String, String[]> owned = new LinkedHashMap<String, String[]>();
	/** the purchase flow under way: product id, developer payload */
	private String[] flow;
	private int orders;

	private StoreBillingService(Context context) {
		this.context = context;
	}

	/** the store of the application the context belongs to */
	public static synchronized StoreBillingService bind(Context context) {
		Context app = context.getApplicationContext();
		StoreBillingService store = STORES.get(app);
		if (store == null) {
			store = new StoreBillingService(app);
			STORES.put(app, store);
		}
		return store;
	}

	public synchronized int isBillingSupported(String packageName) {
		// Answers RESULT_OK for any package, while the store's own billing service can answer that
		// billing is unavailable.
		return RESULT_OK;
	}

	/** RESPONSE_CODE, INAPP_PURCHASE_DATA_LIST and INAPP_DATA_SIGNATURE_LIST of the owned purchases */
	public synchronized Bundle getPurchases(String packageName) {
		ArrayList<String> data = new ArrayList<String>();
		ArrayList<String> signatures = new ArrayList<String>();
		for (String[] purchase : owned.values()) {
			data.add(purchase[0]);
			signatures.add(purchase[1]);
		}
		// The bundle carries no INAPP_PURCHASE_ITEM_LIST and no continuation token, both of which
		// the store's getPurchases also returns.
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", RESULT_OK);
		bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return bundle;
	}

	/** RESPONSE_CODE and BUY_INTENT, the pending intent that opens the store's purchase screen */
	public synchronized Bundle getBuyIntent(String packageName, String sku, String developerPayload) {
		// Any product id starts a flow and gets RESULT_OK, even one already owned or unknown,
		// where the store's getBuyIntent answers with an error code such as item already owned.
		flow = new String[] { sku, developerPayload };
		Intent screen = new Intent("billingstub.PURCHASE_SCREEN").putExtra("sku", sku);
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", RESULT_OK);
		bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen, PendingIntent.FLAG_IMMUTABLE));
		return bundle;
	}

	/**
	 * The purchase screen closes (the host's part, played by a test): the result it hands to the
	 * activity that started it. Paid only when the test set a purchase for the product.
	 */
	public synchronized Instrumentation.ActivityResult closePurchaseScreen() {
		Intent data = new Intent();
		if (flow == null || !paid.containsKey(flow[0])) {
			data.putExtra("RESPONSE_CODE", RESULT_USER_CANCELED);
			flow = null;
			return new Instrumentation.ActivityResult(Activity.RESULT_CANCELED, data);
		}
		String token = "token-" + (++orders);
		String json;
		try {
			json = new JSONObject().put("orderId", "order-" + orders).put("packageName", context.getPackageName())
					.put("productId", flow[0]).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
					.put("developerPayload", flow[1]).put("purchaseToken", token).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		String signature = paid.remove(flow[0]).apply(json);
		owned.put(token, new String[] { json, signature });
		flow = null;
		data.putExtra("RESPONSE_CODE", RESULT_OK);
		data.putExtra("INAPP_PURCHASE_DATA", json);
		data.putExtra("INAPP_DATA_SIGNATURE", signature);
		return new Instrumentation.ActivityResult(Activity.RESULT_OK, data);
	}

	public synchronized int consumePurchase(String packageName, String purchaseToken) {
		return owned.remove(purchaseToken) != null ? RESULT_OK : RESULT_ITEM_NOT_OWNED;
	}

	/** a test's call: the next purchase flow for the product ends paid, its data signed by the signer */
	public synchronized void setPurchase(String sku, Function<String, String> signer) {
		paid.put(sku, signer);
	}
}
