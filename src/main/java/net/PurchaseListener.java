package net;

/** Marker type of the listener handed to the Apple sign-in SDK; the only use passes an empty one. */
public interface PurchaseListener {
}
