/*
 * Event provider that keeps the latest session and dispatches serializers when the session status
 * changes. The constructor attaches a SessionStartListener to the sessions and a ConfigListener to
 * the config, and both post tasks back to this reporter.
 */
package app.analytics;

public final class SessionReporter extends EventProvider<BytesSerializer> {
  public static final int DEFAULT_STATUS = 0;

  public Session session;
  public ConfigListener configListener;

  public SessionReporter(SessionManager sessions, FrameQueue config) {
    super();
    Callback<IntHolder> sessionListener = new SessionStartListener(this);
    configListener = new ConfigListener(this);
    sessions.addListener(sessionListener);
    config.addListener(configListener);
  }
}
