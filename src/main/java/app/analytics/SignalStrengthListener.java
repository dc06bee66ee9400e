/*
 * Phone state listener that forwards signal strength changes to the Listener as Change posts,
 * passing on at most one per hour and dropping the rest.
 */
package app.analytics;

import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;

public final class SignalStrengthListener extends PhoneStateListener {

    public final Listener manager;
    /**
     * Wall-clock millis of the last forwarded change; starting at 0 lets the first callback
     * through, and a backward clock change delays the next one.
     */
    public long lastReportTime;

    public SignalStrengthListener(Listener manager) {
        super();
        this.manager = manager;
    }

    @Override
    public final void onSignalStrengthsChanged(SignalStrength signalStrength) {
        super.onSignalStrengthsChanged(signalStrength);
        long currentTime = System.currentTimeMillis();
        // Report at most once per hour.
        if ((currentTime - lastReportTime) > 3600000L) {
            this.lastReportTime = currentTime;
            manager.post(manager.new Change(signalStrength));
        }
    }
}
