package app.analytics;

import com.flurry.android.FlurryAgent;

import java.util.Map;

/**
 * Sends the app's analytics events to Flurry.
 */
public final class AnalyticsTracker {

    public static AnalyticsTracker instance;

    /**
     * Logs the event with its parameters; the kind is not sent.
     */
    public void trackEvent(String eventId, int kind, Map<String, String> parameters) {
        FlurryAgent.logEvent(eventId, parameters);
    }
}
