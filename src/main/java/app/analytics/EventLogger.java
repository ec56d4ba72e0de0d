/*
 * Contract for reporting a named analytics event with a parameter bundle that may be null.
 */
package app.analytics;

import android.os.Bundle;

import androidx.annotation.NonNull;

/**
 * 事件上报接口
 */
public interface EventLogger {
    void logEvent(@NonNull String name, Bundle params);
}
