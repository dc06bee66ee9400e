/*
 * Lifecycle states of the app, each carrying a numeric code; an unknown state uses -1.
 */
package app.analytics;

public enum AppState {
	UNKNOWN(-1),
	FOREGROUND(0),
	BACKGROUND(2);

	public int code;

	AppState(int code) {
		this.code = code;
	}
}
