package instanceid;

import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;

import javax.annotation.concurrent.GuardedBy;

import n.b_2;

public final class TaskRunner {

    /**
     * Access pendingTasks only while holding this object's lock.
     */
    @GuardedBy("this")
    public final b_2 pendingTasks = new b_2();
    public final Executor executor;

    public TaskRunner(ThreadPoolExecutor executor) {
        this.executor = executor;
    }
}
