/*
 * Sends a transaction request body by POST to the OTP validation endpoint named in the shared
 * config and returns the DeviceVerifyResponse inside a TaskResult. The client takes its retry
 * count from the config, has its five failOn flags cleared and carries the client and device UUIDs
 * from SecureStorage as headers. Failures in config reading, header lookup or the request are
 * logged under the class name and rethrown as ApiException, so a returned result always has
 * success set.
 */
package app.elmelia.task;

import android.util.Log;

import es.fenmerio.mobile.sdk.auro.AuroManager;

import error.ApiException;
import config.AuroConfig;
import http.HttpClient;
import storage.SecureStorage;
import base.ApiTask;
import response.DeviceVerifyResponse;
import request.TransactionRequest;
import result.TaskResult;
import util.UrlBuilder;

/**
 * Validate transaction with OTP.
 */
public final class ConfirmOtpValidateTask extends ApiTask<TransactionRequest, TaskResult, Object> {

    @Override
    public final TaskResult execute(TransactionRequest request) {
        TaskResult result = new TaskResult();

        try {
            // Get API URL.
            AuroConfig config = AuroManager.getInstance().config;
            config.load();
            String otpUrl = UrlBuilder.build((String) config.values.get("rest_api_auro_validate_otp_post"));
            // Set up HttpClient.
            HttpClient<DeviceVerifyResponse> client = new HttpClient<>();
            AuroConfig config2 = AuroManager.getInstance().config;
            config2.load();
            // The retry count is cast to Integer, so a config value of another type fails here and
            // ends in ApiException.
            client.setMaxRetries((Integer) config2.values.get("http_request_retries"));
            client.failOnBadRequest = false;
            client.failOnUnauthorized = false;
            client.failOnForbidden = false;
            client.failOnNotFound = false;
            client.failOnServerError = false;
            // Add headers.
            SecureStorage storage = SecureStorage.Holder.INSTANCE;
            client.getHeaders().put("X_AURO_CLIENT_UUID", storage.getString("auro_client_uuid"));
            client.getHeaders().put("X_AURO_DEVICE_UUID", storage.getString("auro_device_uuid"));
            // Save response.
            result.response = client.post(
                    request.body,
                    otpUrl,
                    DeviceVerifyResponse.class);
        } catch (Exception e) {
            Log.e("ConfirmOtpValidateTask", e.getMessage(), e);
            throw new ApiException(e);
        }

        result.success = true;

        return result;
    }
}
