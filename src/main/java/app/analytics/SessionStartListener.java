package app.analytics;

public final class SessionStartListener implements Callback<IntHolder> {
  public final ActivityTracker2 tracker;

  public SessionStartListener(ActivityTracker2 tracker) {
    this.tracker = tracker;
  }

  @Override
  public final void accept(IntHolder status) {
    // Work is deferred through the tracker's post rather than done inside the callback.
    Runnable notifier = new StatusDispatchTask(this, status);
    tracker.post(notifier);
  }
}
