package net;

import java.util.Map;

/** Receives the store's localized prices: product id to formatted price. */
public interface MapCallback {
    void onResult(Map<String, String> prices);
}
