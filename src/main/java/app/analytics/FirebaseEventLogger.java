package app.analytics;

import android.os.Bundle;

import androidx.annotation.NonNull;

import c3.a_2;

/**
 * Firebase事件日志
 */
public class FirebaseEventLogger implements EventLogger {
    @NonNull
    private final a_2 analyticsConnector;

    /**
     * 构建
     * @param analyticsConnector
     */
    public FirebaseEventLogger(@NonNull a_2 analyticsConnector) {
        this.analyticsConnector = analyticsConnector;
    }

    /**
     * 以"clx"来源向Firebase上报事件
     * @param name
     * @param params
     */
    @Override
    public void logEvent(@NonNull String name, Bundle params) {
        // Every event is sent with the fixed origin "clx"; a null params is passed through
        // unchanged.
        analyticsConnector.c("clx", name, params);
    }
}
