/*
 * Registers a network callback with the system ConnectivityManager for the Listener, using a
 * request built with the builder's default settings. AppContext.context must be set before this
 * runs.
 */
package app.analytics;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkRequest;

public final class NetworkCallbackRegistrar extends SafeRunnable {

    public final Listener manager;

    public NetworkCallbackRegistrar (Listener manager) {
        this.manager = manager;
    }

    @Override
    public final void doWork() throws Exception {
        ConnectivityManager connection = (ConnectivityManager) AppContext.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkRequest request = new NetworkRequest.Builder().build();
        // The callback is created on first use and stored on the listener, so later runs pass that
        // same object instead of a new one.
        if (manager.networkCallback == null) {
            manager.networkCallback = new ConnectivityCallback(manager);
        }
        connection.registerNetworkCallback(request, manager.networkCallback);
    }
}
