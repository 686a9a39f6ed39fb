/*
 * Parses a JSON product record into string fields when constructed and keeps the raw text for
 * toString. Malformed text makes the constructor throw JSONException, while a missing key leaves
 * that field as an empty string.
 */
package com.raldenix.android.commons.billing;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
	String sku;
	String json;
	String productId;
	String type;
	String price;
	String title;
	String description;
	
	public SkuDetails(String mSku, String mJson) throws JSONException {
		this.sku = mSku;
		this.json = mJson;
		
		JSONObject jObj = new JSONObject(this.json);
		productId = jObj.optString("productId");
		type = jObj.optString("type");
		price = jObj.optString("price");
		title = jObj.optString("title");
		description = jObj.optString("description");
	}
	
	public String getProductId() {
		return this.productId;
	}
	
	@Override
	public String toString() {
		return "SkuDetails:" + json;
	}

}
