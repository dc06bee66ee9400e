/*
 * Posted work that runs for one session status.
 */
package app.analytics;

import util.StateCodes;

public final class StatusDispatchTask extends SafeRunnable {
  public final SessionStartListener listener;
  public final IntHolder holder;

  public StatusDispatchTask(SessionStartListener listener, IntHolder holder) {
    super();
    this.listener = listener;
    this.holder = holder;
  }

  @Override
  public final void doWork() throws Exception {
    BytesSerializer data;
    // Both branches create a new BytesSerializer, so every status leads to exactly one dispatch
    // from the reporter reached through the listener.
    if (StateCodes.matches(holder.value, 1)) {
      Session session = listener.tracker.session;
      data = new BytesSerializer();
    } else {
      Session session = listener.tracker.session;
      data = new BytesSerializer();
    }
    int status = SessionReporter.DEFAULT_STATUS;
    listener.tracker.dispatch(data);
  }
}
