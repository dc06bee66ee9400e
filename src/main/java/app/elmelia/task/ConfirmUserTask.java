/*
 * Updates a user by sending the request body with the PUT verb to the user endpoint from the
 * shared config, and parses the reply as UserUpdateResponse into a UserUpdateResult. The
 * HttpClient is set up with the retry count from config, its five failOn flags cleared, and client
 * and device UUID headers from SecureStorage. Any exception is logged and rethrown as
 * ApiException, so the success flag is set only on a completed call.
 */
package app.elmelia.task;

import android.util.Log;

import es.fenmerio.mobile.sdk.auro.AuroManager;

import error.ApiException;
import config.AuroConfig;
import http.HttpClient;
import storage.SecureStorage;
import base.ApiTask;
import response.UserUpdateResponse;
import request.UserUpdateRequest;
import result.UserUpdateResult;
import util.UrlBuilder;

/**
 * Update the user.
 */
public final class ConfirmUserTask extends ApiTask<UserUpdateRequest, UserUpdateResult, Object> {

    @Override
    public final UserUpdateResult execute(UserUpdateRequest request) {
        UserUpdateResult result = new UserUpdateResult();

        try {
            // Get API URL.
            AuroConfig config = AuroManager.getInstance().config;
            config.load();
            String userUpdateUrl = UrlBuilder.build((String) config.values.get("rest_api_auro_user_put"));
            // Set up HttpClient.
            HttpClient<UserUpdateResponse> client = new HttpClient<>();
            // The config singleton is loaded again before the retry count is read, so this value
            // reflects the state after a second load().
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
            result.response = client.execute(
                    "put",
                    request.body,
                    userUpdateUrl,
                    UserUpdateResponse.class,
                    0);
        } catch (Exception e) {
            Log.e("ConfirmUserTask", e.getMessage(), e);
            throw new ApiException(e);
        }

        result.success = true;

        return result;
    }
}
