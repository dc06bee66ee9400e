/*
 * Posted work that delivers one StateChange to one listener; AppStateTracker uses it so a new
 * listener gets the state captured when it registered.
 */
package app.analytics;

public final class StateNotifyTask extends SafeRunnable {
  public final Callback<StateChange> listener;
  public final StateChange state;

  public StateNotifyTask(Callback<StateChange> listener, StateChange state) {
    super();
    this.listener = listener;
    this.state = state;
  }

  @Override
  public final void doWork() throws Exception {
    listener.accept(state);
  }
}
