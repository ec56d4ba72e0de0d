// Stand-in for the analytics service (not rebuilt here): it keeps the events the game tracks, in
// order, and logs them; nothing is sent anywhere.
package analytics;

import java.util.ArrayList;
import java.util.List;

import net.AnalyticsHandler;

public class EventRecorder implements AnalyticsHandler {
	public final List<String> events = new ArrayList<>();
	public boolean started;

	@Override
	public void init() {
		started = true;
	}

	@Override
	public void trackEvent(String name) {
		events.add(name);
		System.out.println("analytics: " + name);
	}
}
