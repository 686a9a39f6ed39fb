/*
 * Holds a product id, a purchase type and display text. isValid requires all three to be non-null,
 * which InAppProducts.addProduct checks before storing. Only productId and displayValue carry
 * @Expose, so a Gson that honours the annotation leaves purchaseType out.
 */
package com.raldenix.android.commons.inapp;

import com.raldenix.android.commons.logging.PurchaseType;
import com.google.gson.annotations.Expose;

public class InAppProduct {
	@Expose
	private String productId;
	private PurchaseType purchaseType;
	@Expose
	private String displayValue;

	public InAppProduct() {
	}

	public InAppProduct(String productId, PurchaseType purchaseType, String displayValue) {
		this.productId = productId;
		this.displayValue = displayValue;
		this.purchaseType = purchaseType;
	}

	public String getProductId() {
		return this.productId;
	}

	public String getDisplayValue() {
		return this.displayValue;
	}

	public boolean isValid() {
		return productId != null && displayValue != null && purchaseType != null;
	}

	@Override
	public String toString() {
		return "InAppProduct [productId=" + productId + ", purchaseType=" + purchaseType + ", displayValue=" + displayValue + "]";
	}
	
	
}
