package app.analytics;

import android.os.Bundle;

import androidx.annotation.NonNull;

import h3.g_2;

import j3.a_2;
import j3.b_2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  Firebase事件监听
 */
public class BreadcrumbEventListener implements FirebaseEventListener, b_2 {
    /**
     * Stays null until a() registers a handler; events arriving before that are dropped.
     */
    private a_2 breadcrumbHandler;

    @NonNull
    private static String serializeEvent(@NonNull String name, @NonNull Bundle params)
            throws JSONException {
        // Produces {"name": name, "parameters": {...}}. Each Bundle value is passed to put() as
        // is, and put() throws JSONException for values it rejects, such as non-finite doubles.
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
    public void a(a_2 breadcrumbHandler) {
        this.breadcrumbHandler = breadcrumbHandler;
        g_2.f().b("Registered Firebase Analytics event receiver for breadcrumbs");
    }

    @Override
    public void onEvent(@NonNull String name, @NonNull Bundle params) {
        // A serialization failure is only logged and never reaches the caller.
        if (breadcrumbHandler != null) {
            try {
                // 以"$A$:"前缀将序列化后的Firebase分析事件记录为面包屑
                String serializedEvent = serializeEvent(name, params);
                breadcrumbHandler.a("$A$:" + serializedEvent);
            } catch (JSONException e) {
                g_2.f()
                        .k("Unable to serialize Firebase Analytics event to breadcrumb.");
            }
        }
    }
}
