/*
 * Turns each analytics event it receives into a breadcrumb line for the crash reporter. Events
 * that arrive before registerBreadcrumbHandler supplies a handler are dropped. After that, each
 * event is serialized to JSON, prefixed with "$A$:" and passed to the handler. A serialization
 * failure only logs a warning, and that event is lost.
 */
package app.analytics;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.google.firebase.crashlytics.internal.Logger;

import com.google.firebase.crashlytics.internal.breadcrumbs.BreadcrumbHandler;
import com.google.firebase.crashlytics.internal.breadcrumbs.BreadcrumbSource;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  Firebase事件监听
 */
public class BreadcrumbEventListener implements FirebaseEventListener, BreadcrumbSource {
    /**
     * Null until registerBreadcrumbHandler runs; a later registration replaces the earlier
     * handler.
     */
    private BreadcrumbHandler breadcrumbHandler;

    @NonNull
    private static String serializeEvent(@NonNull String name, @NonNull Bundle params)
            throws JSONException {
        // Builds an outer object holding the name and a nested parameters object; name "level_up"
        // with params {level=3} gives a string such as
        // {"name":"level_up","parameters":{"level":3}}.
        JSONObject eventJson = new JSONObject();
        JSONObject parametersJson = new JSONObject();
        for (String key : params.keySet()) {
            parametersJson.put(key, params.get(key));
        }
        eventJson.put("name", name);
        eventJson.put("parameters", parametersJson);
        return eventJson.toString();
    }

    @Override
    public void registerBreadcrumbHandler(BreadcrumbHandler breadcrumbHandler) {
        this.breadcrumbHandler = breadcrumbHandler;
        Logger.getLogger().d("Registered Firebase Analytics event receiver for breadcrumbs");
    }

    @Override
    public void onEvent(@NonNull String name, @NonNull Bundle params) {
        if (breadcrumbHandler != null) {
            try {
                // 以"$A$:"前缀将序列化后的Firebase分析事件记录为面包屑
                String serializedEvent = serializeEvent(name, params);
                breadcrumbHandler.handleBreadcrumb("$A$:" + serializedEvent);
            } catch (JSONException e) {
                Logger.getLogger()
                        .w("Unable to serialize Firebase Analytics event to breadcrumb.");
            }
        }
    }
}
