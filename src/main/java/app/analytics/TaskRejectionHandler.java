/*
 * Rejection policy that discards the task as DiscardPolicy does, then removes its Future and its
 * key bookkeeping from the TaskQueueManager, so a rejected task leaves no entries behind.
 */
package app.analytics;

import java.util.concurrent.ThreadPoolExecutor;

public final class TaskRejectionHandler
        extends ThreadPoolExecutor.DiscardPolicy {

    public final TaskQueueManager manager;

    public TaskRejectionHandler(TaskQueueManager manager) {
        this.manager = manager;
    }

    @Override
    public final void rejectedExecution(Runnable r, ThreadPoolExecutor e) {
        // Let the base class do.
        super.rejectedExecution(r, e);
        // Unwrap the task.
        PrioritizedTask task = TaskQueueManager.unwrap(r);
        if (task == null) {
            return;
        }
        // Remove the task's future.
        synchronized (manager.futures) {
            manager.futures.remove(task);
        }
        manager.remove(task);
    }
}
