/*
 * Supplies an OkHttp Platform for Android that routes TLS work through a list of socket adapters
 * built once in the constructor. Each TLS call walks the list in order and hands the socket to the
 * first adapter whose matchesSocket accepts it. When none matches, the call does nothing or
 * returns null. Certificate chain cleaning prefers Android's trust manager extensions and falls
 * back to a basic cleaner built from the trust root index. Cleartext policy is read from the
 * system NetworkSecurityPolicy.
 */
package ssl.android;

import android.annotation.SuppressLint;
import android.net.http.X509TrustManagerExtensions;
import android.os.Build;
import android.security.NetworkSecurityPolicy;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.X509TrustManager;

import kotlin.collections.CollectionsKt;

import okhttp3.Protocol;
import okhttp3.internal.platform.Platform;
import okhttp3.internal.platform.android.Android10SocketAdapter;
import okhttp3.internal.platform.android.AndroidCertificateChainCleaner;
import okhttp3.internal.platform.android.AndroidSocketAdapter;
import okhttp3.internal.platform.android.BouncyCastleSocketAdapter;
import okhttp3.internal.platform.android.ConscryptSocketAdapter;
import okhttp3.internal.platform.android.DeferredSocketAdapter;
import okhttp3.internal.platform.android.SocketAdapter;
import okhttp3.internal.tls.BasicCertificateChainCleaner;
import okhttp3.internal.tls.CertificateChainCleaner;

public final class PlatformSocketAdapter extends Platform {
    public static final Companion Companion = new Companion();
    /**
     * True only on Android at API 29 (Q) or later; computed once when the class loads.
     */
    public static final boolean isSupported;
    /**
     * Filled once by the constructor in priority order and never changed afterwards in this class.
     */
    public final ArrayList<SocketAdapter> socketAdapters;

    static {
        isSupported = Platform.Companion.isAndroid() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    public static final class Companion {
    }

    public PlatformSocketAdapter() {
        // Order sets priority, because lookups stop at the first adapter that matches the socket.
        // The first slot is null below API 29.
        SocketAdapter[] candidates = {(Platform.Companion.isAndroid() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) ? new Android10SocketAdapter() : null, new DeferredSocketAdapter(AndroidSocketAdapter.Companion.getPlayProviderFactory()), new DeferredSocketAdapter(ConscryptSocketAdapter.Companion.getFactory()), new DeferredSocketAdapter(BouncyCastleSocketAdapter.Companion.getFactory())};
        // listOfNotNull drops the missing Android 10 entry, which leaves three deferred adapters
        // below API 29.
        List<SocketAdapter> all = CollectionsKt.listOfNotNull(candidates);
        ArrayList<SocketAdapter> supported = new ArrayList<>();
        // Keep only the adapters usable on this device
        for (SocketAdapter adapter : all) {
            if (adapter.isSupported()) {
                supported.add(adapter);
            }
        }
        this.socketAdapters = supported;
    }

    @Override
    public final CertificateChainCleaner buildCertificateChainCleaner(X509TrustManager trustManager) {
        X509TrustManagerExtensions x509TrustManagerExtensions;
        CertificateChainCleaner cleaner = null;
        // A trust manager that X509TrustManagerExtensions rejects with IllegalArgumentException
        // falls through to the basic cleaner instead of failing the call.
        try {
            x509TrustManagerExtensions = new X509TrustManagerExtensions(trustManager);
        } catch (IllegalArgumentException ignored) {
            x509TrustManagerExtensions = null;
        }
        if (x509TrustManagerExtensions != null) {
            cleaner = new AndroidCertificateChainCleaner(trustManager, x509TrustManagerExtensions);
        }
        return cleaner != null ? cleaner : new BasicCertificateChainCleaner(buildTrustRootIndex(trustManager));
    }

    @Override
    public final void configureTlsExtensions(SSLSocket sslSocket, String hostname, List<? extends Protocol> protocols) {
        // If two adapters would match, the earlier one wins, so on API 29 and later the Android 10
        // adapter takes precedence over the deferred ones. With no match, the socket is left
        // unconfigured and no error is raised.
        Iterator<SocketAdapter> it = this.socketAdapters.iterator();
        SocketAdapter match;
        while (true) {
            if (!it.hasNext()) {
                match = null;
                break;
            }
            match = it.next();
            if (match.matchesSocket(sslSocket)) {
                break;
            }
        }
        if (match != null) {
            match.configureTlsExtensions(sslSocket, hostname, protocols);
        }
    }

    /**
     * Returns the negotiated protocol from the first matching adapter, or null when no adapter
     * matches the socket.
     */
    @Override
    public final String getSelectedProtocol(SSLSocket sslSocket) {
        Iterator<SocketAdapter> it = this.socketAdapters.iterator();
        SocketAdapter match;
        while (true) {
            if (!it.hasNext()) {
                match = null;
                break;
            }
            match = it.next();
            if (match.matchesSocket(sslSocket)) {
                break;
            }
        }
        if (match != null) {
            return match.getSelectedProtocol(sslSocket);
        }
        return null;
    }

    /**
     * Asks the system NetworkSecurityPolicy about this specific hostname rather than a global
     * flag, so per-domain configuration applies.
     */
    @Override
    @SuppressLint({"NewApi"})
    public final boolean isCleartextTrafficPermitted(String hostname) {
        return NetworkSecurityPolicy.getInstance().isCleartextTrafficPermitted(hostname);
    }
}
