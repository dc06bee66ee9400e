package app.network;

import android.util.Log;

import bits.BitUtils;

import checks.NullChecks;

import config.AuroConfig;

import es.fenmerio.mobile.sdk.auro.AuroManager;

import http.ContentType;
import http.HttpClient;
import http.UsersFragment;

import httplog.LoggingInterceptor;

import httputil.Durations;

import java.util.concurrent.TimeUnit;

import requests.UrlBuilder;

public final class HttpClientHelper {
	static {
		ContentType.companion.getClass();
		ContentType.Companion.parse("application/json; charset=utf-8");
		ContentType.Companion.parse("application/zip");
	}

	public static HttpClient client = null;

	/**
	 * Builds a new client on every call and stores it. A missing or non-Integer timeout key is
	 * rethrown as RuntimeException.
	 */
	public static HttpClient createClient() {
		try {
			AuroConfig auroConfig = AuroManager.getInstance().config;
			auroConfig.load();
			// Timeouts are configured in seconds; connect_timeout 10 gives 10000 ms.
			int intValue = ((Integer) auroConfig.values.get("connect_timeout")).intValue();
			AuroConfig auroConfig2 = AuroManager.getInstance().config;
			auroConfig2.load();
			int intValue2 = ((Integer) auroConfig2.values.get("socket_timeout")).intValue();
			HttpClient.Builder builder = new HttpClient.Builder();
			TimeUnit timeUnit = TimeUnit.SECONDS;
			NullChecks.checkParameter(timeUnit, "unit");
			builder.connectTimeout = Durations.toMillis((long) intValue, timeUnit);
			// socket_timeout governs both read and write.
			builder.readTimeout = Durations.toMillis((long) intValue2, timeUnit);
			builder.writeTimeout = Durations.toMillis((long) intValue2, timeUnit);
			LoggingInterceptor interceptor = new LoggingInterceptor(new LoggingInterceptor.Logger() {
				@Override
				public final void log(String message) {
					// Traffic is logged only in debug builds.
					if (BitUtils.debug) {
						Log.d("HttpClientHelper", message);
					}
				}
			});
			// numeric log level understood by the interceptor
			interceptor.level = 4;
			builder.interceptors.add(interceptor);
			HttpClient result = new HttpClient(builder);
			client = result;
			return result;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static HttpClient getClient() {
		synchronized (HttpClientHelper.class) {
			// Created once under the class lock and reused afterwards.
			if (client == null) {
				client = createClient();
			}
		}
		return client;
	}

	public static void dispatch(UsersFragment fVar) {
		UrlBuilder.execute(fVar);
	}
}
