/*
 * Couples a priority thread pool with bookkeeping for its PrioritizedTask objects: a key per task,
 * an index of tasks grouped by key, and a Future per task. The constructor wires the executor to
 * this manager, installs a TaskRejectionHandler that clears a rejected task's bookkeeping, and
 * sets a TaskThreadFactory.
 */
package app.analytics;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.TimeUnit;

public class TaskQueueManager<T extends PrioritizedTask> {

    public final PriorityIndex<Object, T> index;
    public final HashMap<T, Object> keys;
    public final HashMap<T, Future<?>> futures;

    public final PriorityThreadPoolExecutor executor;

    /**
     * Finds the PrioritizedTask behind a queued runnable: a TaskWrapper yields whatever its
     * taskRef holds (possibly null), a PrioritizedTask is returned as is, and anything else gives
     * null.
     */
    public static PrioritizedTask unwrap(Runnable r) {
        if (r instanceof TaskWrapper) {
            r = (Runnable) ((TaskWrapper) r).taskRef.get();
        } else if (!(r instanceof PrioritizedTask)) {
            r.getClass();
            return null;
        }
        return (PrioritizedTask) r;
    }

    /**
     * Removes a task from the key index.
     */
    public final void remove(T task) {
        // Removing a task drops it from its key's bucket and from the key map together, under the
        // manager's monitor.
        synchronized (this) {
            Object key = keys.get(task);
            synchronized (this) {
                if (key != null) {
                    List<T> tasks = index.buckets.get(key);
                    if (tasks != null) {
                        tasks.remove(task);
                        // An emptied bucket is removed so the index keeps no keys without tasks.
                        if (tasks.size() == 0) {
                            index.buckets.remove(key);
                        }
                    }
                }
                // The task's key entry is removed even when it had no key.
                keys.remove(task);
            }
        }
    }

    public TaskQueueManager(TimeUnit unit, final PriorityBlockingQueue queue) {
        index = new PriorityIndex<>();
        keys = new HashMap<>();
        futures = new HashMap<>();

        executor = new PriorityThreadPoolExecutor(this, unit, queue);
        executor.setRejectedExecutionHandler(new TaskRejectionHandler(this));
        executor.setThreadFactory(new TaskThreadFactory());
    }
}
