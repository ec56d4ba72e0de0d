/*
 * EventLogger used when no analytics connector exists: each call only writes a debug line, and the
 * event is discarded.
 */
package app.analytics;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.google.firebase.crashlytics.internal.Logger;

/**
 * EventLogger的实现类，此类什么都不做
 */
public class NoopEventLogger implements EventLogger {
    @Override
    public void logEvent(@NonNull String name, Bundle params) {
        Logger.getLogger()
                .d("Skipping logging Crashlytics event to Firebase, no Firebase Analytics");
    }
}
