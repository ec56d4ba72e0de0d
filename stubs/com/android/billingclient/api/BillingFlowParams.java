// Stand-in for Google Play Billing: see BillingClient.
package com.android.billingclient.api;

import java.util.List;

public final class BillingFlowParams {
	final List<ProductDetailsParams> list;

	BillingFlowParams(List<ProductDetailsParams> list) {
		this.list = list;
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	public static final class Builder {
		private List<ProductDetailsParams> list;

		public Builder setProductDetailsParamsList(List<ProductDetailsParams> list) {
			this.list = list;
			return this;
		}

		/**
		 * Accepts a missing or empty list; Play Billing's build throws, while here
		 * launchBillingFlow fails on get(0).
		 */
		public BillingFlowParams build() {
			return new BillingFlowParams(list);
		}
	}

	public static final class ProductDetailsParams {
		final ProductDetails details;

		ProductDetailsParams(ProductDetails details) {
			this.details = details;
		}

		public static Builder newBuilder() {
			return new Builder();
		}

		public static final class Builder {
			private ProductDetails details;

			public Builder setProductDetails(ProductDetails details) {
				this.details = details;
				return this;
			}

			public ProductDetailsParams build() {
				return new ProductDetailsParams(details);
			}
		}
	}
}
