// Stand-in for the Google Play Billing client (the library is not served by the registries here).
// Only the members the game calls. It answers unpaid: a billing flow ends as the user cancelling,
// unless a test's own call (StandInStore) offered the product and paid for it. Listeners are called
// at once, on the calling thread.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class BillingClient {
	public static final class BillingResponseCode {
		public static final int OK = 0;
		public static final int USER_CANCELED = 1;
		public static final int ITEM_ALREADY_OWNED = 7;
		public static final int ITEM_NOT_OWNED = 8;
	}

	private final PurchasesUpdatedListener listener;

	private BillingClient(PurchasesUpdatedListener listener) {
		this.listener = listener;
	}

	public static Builder newBuilder(Context context) {
		return new Builder();
	}

	public void startConnection(BillingClientStateListener stateListener) {
		// Here this and every listener below are called at once on the calling thread; Play
		// Billing answers asynchronously on the main thread.
		stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
	}

	public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener l) {
		List<ProductDetails> found = new ArrayList<>();
		for (QueryProductDetailsParams.Product p : params.products) {
			String price = StandInStore.prices.get(p.productId);
			if (price != null) {
				found.add(new ProductDetails(p.productId, price));
			}
		}
		l.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), new QueryProductDetailsResult(found));
	}

	public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
		String productId = params.list.get(0).details.getProductId();
		for (Purchase owned : StandInStore.owned) {
			if (owned.getProducts().get(0).equals(productId)) {
				listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED, "owned"), null);
				return new BillingResult(BillingResponseCode.OK, "");
			}
		}
		if (StandInStore.paid.remove(productId)) {
			Purchase purchase = new Purchase("GPA.standin-" + (++StandInStore.orders), productId,
					"token-" + StandInStore.orders);
			StandInStore.owned.add(purchase);
			List<Purchase> list = new ArrayList<>();
			list.add(purchase);
			listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""), list);
		} else {
			listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "not paid"), null);
		}
		return new BillingResult(BillingResponseCode.OK, "");
	}

	public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener l) {
		l.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""), new ArrayList<>(StandInStore.owned));
	}

	public void consumeAsync(ConsumeParams params, ConsumeResponseListener l) {
		Purchase p = StandInStore.find(params.purchaseToken);
		if (p != null) {
			StandInStore.owned.remove(p);
		}
		l.onConsumeResponse(new BillingResult(p != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED, ""),
				params.purchaseToken);
	}

	public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener l) {
		Purchase p = StandInStore.find(params.purchaseToken);
		if (p != null) {
			p.acknowledged = true;
		}
		l.onAcknowledgePurchaseResponse(new BillingResult(p != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED, ""));
	}

	public static final class Builder {
		private PurchasesUpdatedListener listener;

		public Builder setListener(PurchasesUpdatedListener listener) {
			this.listener = listener;
			return this;
		}

		/**
		 * The parameters are ignored here; the real builder requires pending purchases to be
		 * enabled before build.
		 */
		public Builder enablePendingPurchases(PendingPurchasesParams params) {
			return this;
		}

		public Builder enableAutoServiceReconnection() {
			return this;
		}

		/**
		 * Builds even without a listener, whereas Play Billing's build throws; launchBillingFlow
		 * here would then fail on a null listener.
		 */
		public BillingClient build() {
			return new BillingClient(listener);
		}
	}
}
