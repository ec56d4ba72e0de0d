/*
 * Callback contract through which a named event and its non-null parameter bundle reach a
 * receiver.
 */
package app.analytics;

import android.os.Bundle;

import androidx.annotation.NonNull;

/**
 * Firebase事件接收接口 onEvent时回调
 */
public interface FirebaseEventListener {
    void onEvent(@NonNull String name, @NonNull Bundle params);
}
