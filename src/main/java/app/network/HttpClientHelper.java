/*
 * Builds and caches a shared OkHttpClient whose connect, read and write timeouts, in seconds, come
 * from the loaded Auro config, and which logs whole request and response bodies only while debug
 * is on. getClient creates it lazily under a class lock; createClient builds a fresh one on each
 * call and overwrites the cached field. dispatch quietly closes a response body.
 */
package app.network;

import android.util.Log;

import bits.BitUtils;

import config.AuroConfig;

import es.fenmerio.mobile.sdk.auro.AuroManager;

import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import util.UrlBuilder;

public final class HttpClientHelper {
	static {
		MediaType.parse("application/json; charset=utf-8");
		MediaType.parse("application/zip");
	}

	public static OkHttpClient client = null;

	public static OkHttpClient createClient() {
		try {
			AuroConfig auroConfig = AuroManager.getInstance().config;
			auroConfig.load();
			// A missing key or a non-Integer value throws here, and the catch rethrows it wrapped
			// in a RuntimeException.
			int connectTimeout = (Integer) auroConfig.values.get("connect_timeout");
			int socketTimeout = (Integer) auroConfig.values.get("socket_timeout");
			OkHttpClient.Builder builder = new OkHttpClient.Builder();
			builder.connectTimeout(connectTimeout, TimeUnit.SECONDS);
			builder.readTimeout(socketTimeout, TimeUnit.SECONDS);
			builder.writeTimeout(socketTimeout, TimeUnit.SECONDS);
			HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
				@Override
				public final void log(String message) {
					// Checked on each message, so toggling debug changes logging on an already
					// built client.
					if (BitUtils.debug) {
						Log.d("HttpClientHelper", message);
					}
				}
			});
			interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
			builder.addInterceptor(interceptor);
			OkHttpClient result = builder.build();
			client = result;
			return result;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static OkHttpClient getClient() {
		synchronized (HttpClientHelper.class) {
			if (client == null) {
				client = createClient();
			}
		}
		return client;
	}

	public static void dispatch(ResponseBody body) {
		UrlBuilder.closeQuietly(body);
	}
}
