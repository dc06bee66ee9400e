/*
 * Shared, mutable session data reached through a static instance: storage, tracker, timestamp,
 * count, a started flag and attributes.
 */
package app.analytics;

import java.util.HashMap;

public final class SessionState {
	public static SessionState instance;
	public ReportRecord storage;
	public ActivityTracker config;
	public long timestamp = 0;
	public int count = 0;
	public boolean started = false;
	public HashMap attributes = new HashMap<>();
}
