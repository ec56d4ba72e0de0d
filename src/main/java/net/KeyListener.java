package net;

/** Result of a store purchase: the product is to be delivered (restored = an earlier purchase), or an error. */
public interface KeyListener {
    void deliverProduct(String productId, boolean restored);

    void onPurchaseError(String productId, String message);
}
