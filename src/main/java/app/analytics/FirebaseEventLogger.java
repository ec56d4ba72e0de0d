/*
 * Forwards each logged event to the Firebase Analytics connector, tagged with the origin "clx";
 * the parameter bundle passes through unchanged.
 */
package app.analytics;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.google.firebase.analytics.connector.AnalyticsConnector;

/**
 * Firebase事件日志
 */
public class FirebaseEventLogger implements EventLogger {
    /**
     * Set once at construction and never replaced.
     */
    @NonNull
    private final AnalyticsConnector analyticsConnector;

    /**
     * 构建
     * @param analyticsConnector
     */
    public FirebaseEventLogger(@NonNull AnalyticsConnector analyticsConnector) {
        this.analyticsConnector = analyticsConnector;
    }

    /**
     * 以"clx"来源向Firebase上报事件
     * @param name
     * @param params
     */
    @Override
    public void logEvent(@NonNull String name, Bundle params) {
        analyticsConnector.logEvent("clx", name, params);
    }
}
