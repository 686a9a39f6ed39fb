/*
 * Parses the store's purchase JSON once, in the constructor, into product id, time and token. The
 * raw data and signature are kept unchanged beside them for whoever checks them.
 */
package com.raldenix.android.commons.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the store reports it: its JSON data and the store's signature over it.
 */
public class Purchase {
	String purchaseData;
	String signature;
	String sku;
	long purchaseTime;
	String token;
	
	public Purchase(String purchaseData, String signature) throws JSONException {
		this.purchaseData = purchaseData;
		this.signature = signature;
		
		// Only malformed JSON throws from here; missing keys give empty values.
		JSONObject jObj = new JSONObject(this.purchaseData);
		sku = jObj.optString("productId");
		// optLong yields 0 when purchaseTime is absent.
		purchaseTime = jObj.optLong("purchaseTime");
		token = jObj.optString("purchaseToken");
	}

	/**
	 * The data exactly as the store sent it, since the signature covers these bytes.
	 */
	public String getPurchaseData() {
		return this.purchaseData;
	}

	public String getSignature() {
		return this.signature;
	}

	public String getSku() {
		return this.sku;
	}

	/**
	 * In milliseconds since the epoch.
	 */
	public long getPurchaseTime() {
		return this.purchaseTime;
	}

	/**
	 * Package-private; BillingClient.consume sends it to the store to name the purchase being
	 * consumed.
	 */
	String getToken() {
		return this.token;
	}

}
