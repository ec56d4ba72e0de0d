package net;

/**
 * The host's third-party SDKs (sign-in with Google/Apple/Facebook, billing start, attribution
 * events), reached through BillingBridge.sdk. Sign-in results come back through
 * ReplyDispatcher as server replies, not through these calls.
 */
public interface SdkHandler {
    void initSdk();

    void initBilling();

    /** Starts the SDK services, after initSdk and initBilling. */
    void start();

    /** An attribution event with one parameter, e.g. ("af_login", "player_id", "123"). */
    void logEvent(String event, String key, String value);

    /** Work allowed only after start-up, such as the tracking-permission prompt. */
    void postStartup();

    void googleLogin();

    void appleLogin(PurchaseListener listener);

    void facebookLogin();
}
