// Stand-in for the store's billing service on the desktop (no store exists there). It answers
// unpaid: it connects, knows no prices, and every purchase ends unpaid.
package billing;

import java.util.HashMap;

import net.BillingPlatform;
import net.Inventory;
import net.KeyListener;
import net.MapCallback;

public class UnpaidStore implements BillingPlatform {
	private String[] productIds = new String[0];

	@Override
	public void setProductIds(String[] productIds) {
		this.productIds = productIds;
	}

	@Override
	public void init() {
	}

	@Override
	public void startConnection(Inventory callback) {
		if (callback != null) {
			callback.onSuccess();
		}
	}

	@Override
	public void purchase(String productId, KeyListener callback) {
		callback.onPurchaseError(productId, "not paid");
	}

	@Override
	public void getPrices(String[] productIds, MapCallback callback) {
		callback.onResult(new HashMap<>());
	}
}
