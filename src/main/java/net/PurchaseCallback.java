package net;

/** Told when the game server has given its verdict on a purchase, so the store purchase can be consumed. */
public interface PurchaseCallback {
    void onSuccess();
}
