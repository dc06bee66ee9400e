/*
 * Reports errors to the analytics agent. Each report is stamped with the current wall-clock time,
 * given its own parameter map and posted as an ErrorTask to the agent's worker. The class also
 * offers a lazily created singleton whose constructor reads a stored payload counter.
 */
package app.analytics;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class ErrorLogger {
    public static ErrorLogger instance;

    public static final class ErrorLogHelper {}

    public enum ErrorType {
    };

    public static void logError(String errorId, String message, Throwable exception) {
        Map<String, String> parameters = Collections.emptyMap();
        // If the agent was never initialized, the method returns without posting or logging
        // anything.
        if (AnalyticsAgent.initialized.get()) {
            if (AnalyticsAgent.instance == null) {
                // Creates the agent on first use so the post below has a target.
                AnalyticsAgent.instance = new AnalyticsAgent();
            }
            AsyncWorker agent = AnalyticsAgent.instance;
            if (!AnalyticsAgent.initialized.get()) {
                // This message is logged only if the flag has turned false between the outer check
                // and this one.
                LogUtil.log(2, "Invalid call to onError. Flurry is not initialized");
            } else {
                // The time is taken on the calling thread, so the report keeps the moment of the
                // call and not the moment the worker runs it.
                long currentTimeMillis = System.currentTimeMillis();
                // The task gets a map of its own; parameters here is the empty map, so the copy
                // starts out empty.
                HashMap<String, String> errorParameters = new HashMap<>();
                if (parameters != null) {
                    errorParameters.putAll(parameters);
                }
                agent.post(new AnalyticsAgent.ErrorTask(errorId, currentTimeMillis, message, exception, errorParameters));
            }
        }
    }

    /**
     * Synchronized so concurrent first callers share a single instance.
     */
    public synchronized static ErrorLogger getInstance() {
        if (instance == null) {
            instance = new ErrorLogger();
        }
        return instance;
    }

    public ErrorLogger() {
        SharedPrefs.getInt("invalid.payload.count", 0);
    }
}
