/*
 * Tracks session state by listening to an AppStateTracker. The constructor creates the install id
 * store, session counter and session timer, then registers stateObserver, so every StateChange
 * posts a SessionUpdateTask onto this tracker's own queue. The observer also builds a map of the
 * previous and current state names.
 */
package app.analytics;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public final class SessionStateTracker extends EventProvider<SessionState2> {
    public SessionState2 state = null;
    public AtomicBoolean running = new AtomicBoolean(false);
    public Callback stateObserver = new Callback() {
        @Override
        public final void accept(Object o) {
            StateChange stateChange = (StateChange) o;
            // The update is queued rather than run inline, so session work happens on this
            // tracker's queue and not inside the notifying call.
            SessionStateTracker.this.post(new SessionUpdateTask(SessionStateTracker.this));
            HashMap hashMap = new HashMap();
            hashMap.put("previous_state", stateChange.previousState.name());
            hashMap.put("current_state", stateChange.currentState.name());
            ErrorLogger.getInstance();
        }
    };
    public AppStateTracker eventBus;
    public InstallIdStore stateCounter;
    public SessionCounter sessionCounter;
    public SessionTimer lastState;

    public SessionStateTracker(AppStateTracker eventBus) {
        this.eventBus = eventBus;
        this.stateCounter = new InstallIdStore();
        this.sessionCounter = new SessionCounter();
        this.lastState = new SessionTimer();
        this.state = new SessionState2();
        // Registered last, after the helpers exist, so an update posted for the first change can
        // reach all of them.
        this.eventBus.addListener(this.stateObserver);
    }
}
