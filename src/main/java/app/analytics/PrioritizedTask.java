package app.analytics;

/**
 * Base class for prioritized tasks.
 */
public abstract class PrioritizedTask extends SafeRunnable {

    /**
     * Ordering value read by the priority queue and executor.
     */
    public int priority;
}
