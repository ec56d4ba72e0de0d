package net;

/** The analytics/attribution service: init() once at start, then named events. */
public interface AnalyticsHandler {
    void init();

    void trackEvent(String event);
}
