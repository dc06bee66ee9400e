/*
 * Turns lifecycle and trim events from a bus into foreground and background transitions, then
 * republishes them as StateChange events. The constructor registers a callback on the bus that
 * maps event types to updateState calls. updateState keeps the latest transition in the shared
 * state field and dispatches only when the new state differs from the current one. Each listener
 * added later is posted the state held at that moment, so late subscribers still learn it.
 */
package app.analytics;

import android.content.ComponentCallbacks2;
import android.os.BaseBundle;

import java.util.HashMap;
import java.util.Objects;

import util.StateCodes;

public final class AppStateTracker extends EventProvider<StateChange> {
  public StateChange state;

  public static void updateState(AppStateTracker tracker, boolean foreground) {
    AppState newState;
    if (foreground) {
      newState = AppState.FOREGROUND;
    } else {
      newState = AppState.BACKGROUND;
    }
    // state starts as UNKNOWN to UNKNOWN, so the first foreground or background event always
    // counts as a change.
    AppState previous = tracker.state.current;
    if (previous != newState) {
      tracker.state = new StateChange(previous, newState);
      Objects.toString(previous);
      Objects.toString(tracker.state.current);
      HashMap attributes = new HashMap<>();
      attributes.put("previous_state", tracker.state.previous.name());
      attributes.put("current_state", tracker.state.current.name());
      EventReporter.getInstance();
      // A new StateChange built from the stored one is dispatched, not the stored field itself.
      tracker.dispatch(new StateChange(tracker.state.previous, tracker.state.current));
    }
  }

  public AppStateTracker(EventBus bus) {
    Callback<TrimEvent> notifier = new Callback<TrimEvent>() {
      @Override
      public final void accept(TrimEvent event) {
        switch (StateCodes.toValue(event.type)) {
          case 1:
            updateState(AppStateTracker.this, true);
            return;
          case 8:
            updateState(AppStateTracker.this, false);
            return;
          case 9: {
            BaseBundle extras = event.extras;
            // Only the UI-hidden trim level means the app went to the background; any other level,
            // or extras without the key, leaves the state as it is.
            if (extras != null && extras.containsKey("trim_memory_level")
                && extras.getInt("trim_memory_level") == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
              updateState(AppStateTracker.this, false);
            }
            break;
          }
          default:
            break;
        }
      }
    };
    // Set before the callback is registered on the bus, so updateState never reads a null state.
    state = new StateChange(AppState.UNKNOWN, AppState.UNKNOWN);
    bus.addListener(notifier);
  }

  @Override
  public final void addListener(Callback<StateChange> listener) {
    super.addListener(listener);
    StateChange recent = state;
    Runnable notifier = new StateNotifyTask(listener, recent);
    // The current state is handed over through post rather than called inline, captured as it was
    // when the listener registered.
    post(notifier);
  }
}
