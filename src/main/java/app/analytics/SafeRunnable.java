/*
 * Base for tasks whose work goes in doWork: run catches any Throwable it throws, logs it at WARN
 * level and reports it to ErrorLogger as SafeRunnableException, so the executing thread never sees
 * the failure.
 */
package app.analytics;

import android.util.Log;

/**
 * Safe runnable class which is guaranteed not to throw any exception.
 */
public abstract class SafeRunnable implements Runnable {

    @Override
    public final void run() {
        try {
            doWork();
        } catch (Throwable t) {
            String eventName = "SafeRunnableException";
            BytesSerializer.logWithStackTrace(Log.WARN, "Internal exception caught and handled by SafeRunnable.", t);
            Log.getStackTraceString(t);
            ErrorLogger.getInstance();
            ErrorLogger.logError(eventName, "Internal exception caught and handled by SafeRunnable.", t);
        }
    }

    public abstract void doWork() throws Exception;
}
