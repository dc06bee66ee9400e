/*
 * When this task runs, it removes one callback from an EventProvider's listeners, so the removal
 * happens on whichever runner executes it.
 */
package app.analytics;

public final class ObserverRemoval extends SafeRunnable {
    public final EventProvider eventBus;
    public final Callback observer;

    public ObserverRemoval(EventProvider eventProvider, Callback callback) {
        this.eventBus = eventProvider;
        this.observer = callback;
    }

    @Override
    public final void doWork() {
        this.eventBus.listeners.remove(this.observer);
    }
}
