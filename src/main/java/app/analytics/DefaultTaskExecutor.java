/*
 * TaskExecutor built with a null first argument and true, whose submit only forwards to the
 * superclass.
 */
package app.analytics;

import java.util.concurrent.Future;

public class DefaultTaskExecutor extends TaskExecutor {

    public DefaultTaskExecutor() {
        super(null, true);
    }

    @Override
    public final Future<Void> submit(Runnable r) {
        return super.submit(r);
    }
}
