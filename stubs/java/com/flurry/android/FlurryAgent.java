/*
 * Stand-in for the Flurry analytics SDK's FlurryAgent, which is not served here: the members the app
 * calls, each doing nothing (no analytics service is reachable from this machine).
 */
package com.flurry.android;

import android.content.Context;

import java.util.Map;

public final class FlurryAgent {

    private FlurryAgent() {
    }

    public static void init(Context context, String apiKey) {
    }

    public static void onStartSession(Context context, String apiKey) {
    }

    public static void onEndSession(Context context) {
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
    }
}
