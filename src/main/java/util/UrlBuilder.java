package util;

import android.text.TextUtils;

import config.AuroConfig;
import es.fenmerio.mobile.sdk.auro.AuroManager;

import java.io.Closeable;

/**
 * Utilidades del SDK: la URL de un servicio a partir del esquema, host y puerto guardados por
 * AuroManager.init, la comprobación de textos vacíos y el cierre silencioso de recursos.
 */
public final class UrlBuilder {

    public static String build(String path) {
        AuroConfig config = AuroManager.getInstance().config;
        config.load();
        String scheme = (String) config.values.get("url_api_scheme");
        String hostname = (String) config.values.get("url_api_hostname");
        String port = (String) config.values.get("url_api_port");
        StringBuilder url = new StringBuilder().append(scheme).append("://").append(hostname);
        if (!isEmpty(port)) {
            url.append(':').append(port);
        }
        return url.append(path).toString();
    }

    public static boolean isEmpty(CharSequence text) {
        return TextUtils.isEmpty(text);
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }
}
