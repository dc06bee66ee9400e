/*
 * Posts a caller-supplied request body to a user-info endpoint read from the shared config. The
 * HttpClient gets the configured retry count, has all five failOn flags cleared and carries two
 * identity headers from SecureStorage. The parsed DeviceVerifyResponse is stored in a TaskResult,
 * whose success flag is set only after the call returns. Any exception on the way is logged and
 * rethrown wrapped in ApiException.
 */
package app.elmelia.task;

import android.annotation.SuppressLint;
import android.util.Log;

import es.fenmerio.mobile.sdk.auro.AuroManager;

import error.ApiException;
import config.AuroConfig;
import http.HttpClient;
import storage.SecureStorage;
import base.ApiTask;
import response.DeviceVerifyResponse;
import request.CreateUserRequest;
import result.TaskResult;
import util.UrlBuilder;

/**
 * Get user status.
 */
public final class CheckUserStatusTask extends ApiTask<CreateUserRequest, TaskResult, Object> {

    @SuppressLint("LongLogTag")
    @Override
    public final TaskResult execute(CreateUserRequest request) {
        TaskResult result = new TaskResult();

        try {
            // Get API URL.
            AuroConfig config = AuroManager.getInstance().config;
            config.load();
            // The configured value must be a String, otherwise the cast throws and the catch below
            // wraps the ClassCastException in ApiException.
            String userInfoUrl = UrlBuilder.build((String) config.values.get("rest_api_auro_user_userinfo_post"));
            // Set up HttpClient.
            HttpClient<DeviceVerifyResponse> client = new HttpClient<>();
            AuroConfig config2 = AuroManager.getInstance().config;
            config2.load();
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
                    userInfoUrl,
                    DeviceVerifyResponse.class);
        } catch (Exception e) {
            Log.e("CheckUserStatusTask", e.getMessage(), e);
            throw new ApiException(e);
        }

        // Only reached when nothing was thrown, since the catch always rethrows, so every returned
        // result has success true.
        result.success = true;

        return result;
    }
}
