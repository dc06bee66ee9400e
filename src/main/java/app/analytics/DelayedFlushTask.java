/*
 * Runs one session recording pass for the given SessionManager with fixed arguments: kind 2, a
 * second argument of 2, and forcing turned off.
 */
package app.analytics;

public final class DelayedFlushTask extends SafeRunnable {
    public final SessionManager flusher;
    public final int flushKind;
    public final boolean forceFlag;

    public DelayedFlushTask(SessionManager sessionManager) {
        this.flusher = sessionManager;
        this.flushKind = 2;
        this.forceFlag = false;
    }

    @Override
    public final void doWork() throws Exception {
        androidx.activity.i_2.i(this.flushKind);
        SessionManager.recordSession(this.flusher, this.flushKind, 2, this.forceFlag);
    }
}
