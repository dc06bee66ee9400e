/*
 * Receives session status values and posts a StatusDispatchTask to the owning reporter, which then
 * dispatches one event for that status.
 */
package app.analytics;

public final class SessionStartListener implements Callback<IntHolder> {
  public final SessionReporter tracker;

  public SessionStartListener(SessionReporter tracker) {
    this.tracker = tracker;
  }

  @Override
  public final void accept(IntHolder status) {
    Runnable notifier = new StatusDispatchTask(this, status);
    tracker.post(notifier);
  }
}
