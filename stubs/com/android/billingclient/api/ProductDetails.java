// Stand-in for Google Play Billing: see BillingClient.
package com.android.billingclient.api;

public final class ProductDetails {
	private final String productId;
	private final OneTimePurchaseOfferDetails offer;

	ProductDetails(String productId, String formattedPrice) {
		this.productId = productId;
		this.offer = new OneTimePurchaseOfferDetails(formattedPrice);
	}

	public String getProductId() {
		return productId;
	}

	/**
	 * Never null here; Play Billing gives null for subscription products.
	 */
	public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
		return offer;
	}

	public static final class OneTimePurchaseOfferDetails {
		private final String formattedPrice;

		OneTimePurchaseOfferDetails(String formattedPrice) {
			this.formattedPrice = formattedPrice;
		}

		public String getFormattedPrice() {
			return formattedPrice;
		}
	}
}
