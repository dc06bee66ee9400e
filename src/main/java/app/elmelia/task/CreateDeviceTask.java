/*
 * Creates a device by posting the request body to the device endpoint from the shared config and
 * returning the DeviceResponse in a DeviceResult. The HttpClient uses the configured retry count
 * with its five failOn flags cleared. Any exception is logged and rethrown as ApiException, which
 * leaves success true on every returned result.
 */
package app.elmelia.task;

import android.util.Log;

import es.fenmerio.mobile.sdk.auro.AuroManager;

import error.ApiException;
import config.AuroConfig;
import http.HttpClient;
import storage.SecureStorage;
import base.ApiTask;
import response.DeviceResponse;
import request.DeviceRequest;
import result.DeviceResult;
import util.UrlBuilder;

/**
 * Create a new device.
 */
public final class CreateDeviceTask extends ApiTask<DeviceRequest, DeviceResult, Object> {

    @Override
    public final DeviceResult execute(DeviceRequest request) {
        DeviceResult result = new DeviceResult();

        try {
            // Get API URL.
            AuroConfig config = AuroManager.getInstance().config;
            config.load();
            String deviceUrl = UrlBuilder.build((String) config.values.get("rest_api_auro_device_post"));
            // Set up HttpClient.
            HttpClient<DeviceResponse> client = new HttpClient<>();
            AuroConfig config2 = AuroManager.getInstance().config;
            config2.load();
            // The Integer cast on the retry value throws for a config entry of another type,
            // ending in ApiException.
            client.setMaxRetries((Integer) config2.values.get("http_request_retries"));
            client.failOnBadRequest = false;
            client.failOnUnauthorized = false;
            client.failOnForbidden = false;
            client.failOnNotFound = false;
            client.failOnServerError = false;
            // Add headers.
            SecureStorage storage = SecureStorage.Holder.INSTANCE;
            // Only the client UUID header is added here; the device UUID header sent by the other
            // tasks is not part of this request.
            client.getHeaders().put("X_AURO_CLIENT_UUID", storage.getString("auro_client_uuid"));
            // Save response.
            result.response = client.post(
                    request.body,
                    deviceUrl,
                    DeviceResponse.class);
        } catch (Exception e) {
            Log.e("CreateDeviceTask", e.getMessage(), e);
            throw new ApiException(e);
        }

        result.success = true;

        return result;
    }
}
