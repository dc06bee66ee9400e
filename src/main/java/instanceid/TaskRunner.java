/*
 * Pairs an executor with an ArrayMap of pending tasks whose access is declared guarded by this
 * object's lock.
 */
package instanceid;

import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;

import javax.annotation.concurrent.GuardedBy;

import androidx.collection.ArrayMap;

public final class TaskRunner {

    @GuardedBy("this")
    public final ArrayMap pendingTasks = new ArrayMap();
    public final Executor executor;

    public TaskRunner(ThreadPoolExecutor executor) {
        this.executor = executor;
    }
}
