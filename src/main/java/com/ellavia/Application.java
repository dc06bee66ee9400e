/*
 * Initialises the AuroManager SDK once at process start. It passes the application context, a base
 * URL and a client identifier from string resources, and a map of three integer network settings
 * read from integer resources.
 */
package com.ellavia;

import es.fenmerio.mobile.sdk.auro.AuroManager;

import java.util.HashMap;

public class Application extends android.app.Application {

	@Override
	public final void onCreate() {

		super.onCreate();

		// Values come from integer resources, so timeouts and retry counts can change per build
		// without touching this code.
		HashMap<String, Object> auroConfig = new HashMap<>();
		auroConfig.put("connect_timeout", getResources().getInteger(R.integer.auro_sdk_connect_timeout));
		auroConfig.put("socket_timeout", getResources().getInteger(R.integer.auro_sdk_socket_timeout));
		auroConfig.put("http_request_retries", getResources().getInteger(R.integer.auro_sdk_http_request_retries));

		AuroManager.getInstance().init(this, getString(R.string.auro_sdk_api_base_url), getString(R.string.cliente_sacyl_connecta_uuid), auroConfig, false);

	}
}
