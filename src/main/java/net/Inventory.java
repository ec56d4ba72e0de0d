package net;

/** Success/failure callback of a platform operation (store connection, in-app review). err may be null. */
public interface Inventory {
    void onSuccess();

    void onFailure(String err);
}
