/*
 * Records one purchase notification: whether it was verified, its notification and order ids, its
 * purchase state, and whether it was processed or a duplicate. isValid requires notificationId,
 * purchaseState and processedState to be non-null, while orderId may be null. Every field except
 * verified carries @Expose, so a Gson that honours the annotation serialises all but verified. The
 * no-argument constructor lets Gson rebuild the object.
 */
package com.raldenix.android.commons.inapp;

import com.raldenix.android.commons.logging.ProcessedState;
import com.raldenix.android.commons.logging.PurchaseState;
import com.google.gson.annotations.Expose;

public class InAppPurchase {
	private boolean verified;
	@Expose
	private String notificationId;
	@Expose
	private String orderId;
	@Expose
	private PurchaseState purchaseState;
	@Expose
	private ProcessedState processedState;

	public InAppPurchase() {
	}

	public InAppPurchase(boolean verified, String notificationId, String orderId, PurchaseState purchaseState, ProcessedState processedState) {
		this.verified = verified;
		this.notificationId = notificationId;
		this.orderId = orderId;
		this.purchaseState = purchaseState;
		this.processedState = processedState;
	}
	
	public boolean isValid() {
		return notificationId != null && purchaseState != null && processedState != null;
	}

	public String getOrderId() {
		return orderId;
	}

	public PurchaseState getPurchaseState() {
		return purchaseState;
	}

	public ProcessedState getProcessedState() {
		return processedState;
	}

	@Override
	public String toString() {
		return "InAppPurchase [verified=" + verified + ", notificationId=" + notificationId + ", orderId=" + orderId + ", purchaseState="
				+ purchaseState + ", processedState=" + processedState + "]";
	}
	
	
}
