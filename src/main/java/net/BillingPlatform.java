package net;

/**
 * The store's billing service (app.platform.BillingManager on Android, a stand-in on the desktop).
 * Call order: setProductIds, init, startConnection; then purchase and getPrices.
 */
public interface BillingPlatform {
    void setProductIds(String[] productIds);

    void init();

    void startConnection(Inventory callback);

    void purchase(String productId, KeyListener callback);

    void getPrices(String[] productIds, MapCallback callback);
}
