package net;

import com.badlogic.gdx.Application.ApplicationType;

import json.JsonObject;

/**
 * What the host platform offers the game (app.platform.AndroidPlatformHelper on Android, a desktop one otherwise):
 * app info, dialogs, review, store, URLs, install, and the sharing and purchase reporting the shop uses.
 */
public interface Platform {
    void exitApp();

    String getVersionName();

    int getVersionCode();

    ApplicationType getType();

    /** ISO-3 country code, e.g. "USA". */
    String getCountry();

    JsonObject collectDeviceInfo();

    void showMessage(String message);

    void showMessageWithCallback(String message, DialogCallback callback);

    void requestInput(String title, InputCallback callback);

    void requestRating(Inventory callback);

    void openStorePage();

    void dismissDialog();

    void openUrl(String url);

    void installApk(String path);

    String getSignatureHash();

    int getBuildCode();

    /** Writes pending platform data out (called when the game saves its progress). */
    void flush();

    /** Reports a completed purchase's revenue, e.g. (0.99, "USD"). */
    void reportPurchase(double amount, String currency);

    /** Shares a video link with the store link; the reward reply arrives through callback (act ActionCode.SHARE_REWARD). */
    void shareVideo(String link, String storeLink, ResponseCallback callback);

    /** Shares an image link with the store link; the reward reply arrives through callback (act ActionCode.SHARE_REWARD). */
    void shareImage(String link, String storeLink, ResponseCallback callback);
}
