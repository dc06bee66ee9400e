/*
 * Posted work that stores a session on the reporter reached through a ConfigListener; doWork
 * replaces the reporter's session with the one captured when the task was made.
 */
package app.analytics;

public final class SessionApplyTask extends SafeRunnable {
  public final ConfigListener listener;
  public final Session session;

  public SessionApplyTask(ConfigListener listener, Session session) {
    super();
    this.listener = listener;
    this.session = session;
  }

  @Override
  public final void doWork() throws Exception {
    listener.tracker.session = session;
  }
}
