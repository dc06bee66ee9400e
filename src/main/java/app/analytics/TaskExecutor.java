/*
 * Base for executors linked into a parent chain; subclasses define execute, submit and offer.
 * PriorityTask wraps a runnable as a FutureTask. On its first run it tries to hand itself to its
 * owner executor, then to each parent in turn. If none takes it, it runs the runnable itself. It
 * then resets its state so a later run goes through the same pass.
 */
package app.analytics;

import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

public abstract class TaskExecutor {
  public static Runnable NO_OP_TASK = new NoOpRunnable();
  public final boolean parentFlag;
  public final boolean fair;
  public final TaskExecutor parent;

  public TaskExecutor(ParentExecutor parent, boolean fair) {
    // parentFlag is copied from the parent, and is false when there is no parent.
    this.parentFlag = parent == null ? false : parent.parentFlag;
    this.parent = parent;
    this.fair = fair;
  }

  public abstract void execute(Runnable task);

  public abstract Future<Void> submit(Runnable task);

  public abstract boolean offer(Runnable task);

  private static final class NoOpRunnable implements Runnable {

    @Override
    public final void run() {
    }
  }

  public class PriorityTask extends FutureTask<Void> {
    public int state;
    public final TaskExecutor owner;

    public PriorityTask(final Runnable runnable) {
      super(runnable, null);
      owner = TaskExecutor.this;
      // The shared no-op task gets state 0 and always runs directly, skipping the offer pass.
      state = runnable == NO_OP_TASK ? 0 : 1;
    }

    @Override
    public final synchronized boolean cancel(boolean mayInterruptIfRunning) {
      return super.cancel(mayInterruptIfRunning);
    }

    @Override
    public final synchronized void run() {
      if (state == 1) {
        // State 2 sends the recursive run below, or any re-entrant run, to super.run, which
        // executes the wrapped runnable.
        state = 2;
        if (!owner.offer(this)) {
          TaskExecutor anotherParent = owner.parent;
          while (true) {
            // no executor in the chain took the task, so run it here
            if (anotherParent == null) {
              this.run();
              break;
            }
            if (anotherParent.offer(this)) {
              break;
            }
            anotherParent = anotherParent.parent;
          }
        }
        // Reset to 1 so the next run goes through the offer pass again.
        state = 1;
      } else {
        super.run();
      }
    }
  }
}
