/*
 * Run step of a network task: when a session exists and tracking is enabled on the manager's
 * listener, it sets the status to 2 if it was 0 or matches code 1, then calls process. Exceptions
 * are caught and turned into a stack trace string.
 */
package app.analytics;

import android.util.Log;

import util.StateCodes;

public final class NetworkRequestTask<RequestObjectType, ResponseObjectType> extends NetworkTask {

    public BytesSerializer listener;
    public AppContext context;
    public RequestPayload request;

    public ResponseObjectType responseObj;

    // Raw data.
    public byte[] body;

    @Override
    public final void doWork() {
        // Each run gets a fresh RequestState pointing back at this task.
        requestState = new RequestState(this);

        try {
            if (session != null && AnalyticsManager.getInstance().listener.trackingEnabled) {
                int status = this.status;
                if (status == 0 || StateCodes.matches(1, status)) {
                    this.status = 2;
                }
                process();
            }
        } catch (Exception e) {
            Log.getStackTraceString(e);
            if (connection != null) {
                connection.getReadTimeout();
                connection.getConnectTimeout();
            }
        } finally {
            // In finally, so the timer stops and the task is released on success, on skip and on
            // failure.
            timer.stop();
            release();
        }
    }
}
