/*
 * Receives a Session and posts a SessionApplyTask to the owning SessionReporter, so the reporter's
 * session is replaced inside posted work rather than inline.
 */
package app.analytics;

public final class ConfigListener implements Callback<Session> {
  public final SessionReporter tracker;

  public ConfigListener(SessionReporter tracker) {
    this.tracker = tracker;
  }

  @Override
  public final void accept(Session session) {
    Runnable notifier = new SessionApplyTask(this, session);
    tracker.post(notifier);
  }
}
