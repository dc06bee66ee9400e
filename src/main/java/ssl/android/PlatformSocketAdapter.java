package ssl.android;

import android.annotation.SuppressLint;
import android.net.http.X509TrustManagerExtensions;
import android.os.Build;
import android.security.NetworkSecurityPolicy;

import androidx.appcompat.widget.z_2;

import f8.i_2;
import f8.j_2;
import f8.k_2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.X509TrustManager;

import w7.t_2;

/**
 * Passes TLS setup and protocol lookup to the first adapter in socketAdapters that accepts the
 * socket.
 */
public final class PlatformSocketAdapter extends SocketAdapter {
    public static final Companion Companion = new Companion();
    public static final boolean isSupported;
    public final ArrayList<k_2> socketAdapters;

    static {
        // True only on Android at API level 29 or higher.
        isSupported = SocketAdapter.Detection.isAndroid() && Build.VERSION.SDK_INT >= 29;
    }

    public static final class Companion {
    }

    public PlatformSocketAdapter() {
        // Order sets priority, because lookups stop at the first adapter whose a(socket) is true.
        // The first slot is null below API 29.
        k_2[] candidates = {(SocketAdapter.Detection.isAndroid() && Build.VERSION.SDK_INT >= 29) ? new f8.a_2() : null, new j_2(f8.f_2.f), new j_2(i_2.a), new j_2(f8.g_2.a)};
        ArrayList all = d7.d_2.T(candidates);
        ArrayList<k_2> supported = new ArrayList<>();
        // Keep only the adapters usable on this device
        for (Object adapter : all) {
            if (((k_2) adapter).c()) {
                supported.add((k_2) adapter);
            }
        }
        // Fixed at construction, so later changes in adapter support are not seen.
        this.socketAdapters = supported;
    }

    @Override
    public final h8.c_2 buildCertificateChainCleaner(X509TrustManager trustManager) {
        X509TrustManagerExtensions x509TrustManagerExtensions;
        h8.c_2 cleaner = null;
        try {
            x509TrustManagerExtensions = new X509TrustManagerExtensions(trustManager);
        } catch (IllegalArgumentException ignored) {
            x509TrustManagerExtensions = null;
        }
        if (x509TrustManagerExtensions != null) {
            cleaner = new f8.b_2(trustManager, x509TrustManagerExtensions);
        }
        return cleaner != null ? cleaner : new h8.a_2(buildTrustRootIndex(trustManager));
    }

    @Override
    public final void configureTlsExtensions(SSLSocket sslSocket, String hostname, List<? extends t_2> protocols) {
        // If no adapter accepts the socket, nothing is configured.
        Iterator<k_2> it = this.socketAdapters.iterator();
        k_2 match;
        while (true) {
            if (!it.hasNext()) {
                match = null;
                break;
            }
            match = it.next();
            if (match.a(sslSocket)) {
                break;
            }
        }
        if (match != null) {
            match.d(sslSocket, hostname, protocols);
        }
    }

    @Override
    public final String getSelectedProtocol(SSLSocket sslSocket) {
        // Returns null when no adapter accepts the socket.
        Iterator<k_2> it = this.socketAdapters.iterator();
        k_2 match;
        while (true) {
            if (!it.hasNext()) {
                match = null;
                break;
            }
            match = it.next();
            if (match.a(sslSocket)) {
                break;
            }
        }
        if (match != null) {
            return match.b(sslSocket);
        }
        return null;
    }

    @Override
    @SuppressLint({"NewApi"})
    public final boolean isCleartextTrafficPermitted(String hostname) {
        // The decision is per hostname and comes from the platform NetworkSecurityPolicy. The
        // NewApi lint is suppressed for this call.
        return z_2.h(NetworkSecurityPolicy.getInstance(), hostname);
    }
}
