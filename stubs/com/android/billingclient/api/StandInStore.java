// Part of the Play Billing stand-in: what the store holds. Empty unless a test's own call fills it;
// the game never calls this class.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class StandInStore {
	static final Map<String, String> prices = new HashMap<>();
	static final Set<String> paid = new HashSet<>();
	static final List<Purchase> owned = new ArrayList<>();
	static int orders;

	private StandInStore() {
	}

	/** Lists a product in the store at a price. */
	public static void offer(String productId, String formattedPrice) {
		prices.put(productId, formattedPrice);
	}

	/** The next billing flow for this product is paid. */
	public static void pay(String productId) {
		paid.add(productId);
	}

	/** Purchases made and not yet consumed. */
	public static List<Purchase> owned() {
		return new ArrayList<>(owned);
	}

	public static void reset() {
		prices.clear();
		paid.clear();
		owned.clear();
	}

	static Purchase find(String token) {
		for (Purchase p : owned) {
			if (p.getPurchaseToken().equals(token)) {
				return p;
			}
		}
		return null;
	}
}
