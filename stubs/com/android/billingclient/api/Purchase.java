// Stand-in for Google Play Billing: see BillingClient.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public final class Purchase {
	public static final class PurchaseState {
		public static final int PURCHASED = 1;
	}

	private final String orderId;
	private final String productId;
	private final String purchaseToken;
	boolean acknowledged;

	Purchase(String orderId, String productId, String purchaseToken) {
		this.orderId = orderId;
		this.productId = productId;
		this.purchaseToken = purchaseToken;
	}

	/**
	 * Always PURCHASED here; Play Billing can also report a pending purchase.
	 */
	public int getPurchaseState() {
		return PurchaseState.PURCHASED;
	}

	public String getOrderId() {
		return orderId;
	}

	public List<String> getProducts() {
		return Collections.singletonList(productId);
	}

	public String getPurchaseToken() {
		return purchaseToken;
	}

	public boolean isAcknowledged() {
		return acknowledged;
	}

	@Override
	public String toString() {
		return "Purchase{" + orderId + ", " + productId + "}";
	}
}
