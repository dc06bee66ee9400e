/*
 * Broadcast receiver that reacts to any received intent by posting a Change with a null payload to
 * the Listener it was built with; the intent's contents are ignored.
 */
package app.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class ConnectionReceiver extends BroadcastReceiver {
    public final Listener manager;

    public ConnectionReceiver(Listener manager) {
        this.manager = manager;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        manager.post(manager.new Change(null));
    }
}
