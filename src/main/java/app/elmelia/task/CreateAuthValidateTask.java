/*
 * Validates an authentication by posting the request body to the auth validation endpoint named in
 * the shared config and storing the ValidationResponse in a ValidationResult. Setup follows a
 * fixed order: resolve the URL, build the HttpClient with the configured retry count and cleared
 * failOn flags, then add the client and device UUID headers before posting. Exceptions from any
 * step are logged under the class name and rethrown as ApiException, so callers get either an
 * exception or a result with success true.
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
import response.ValidationResponse;
import request.AuthValidateRequest;
import result.ValidationResult;
import util.UrlBuilder;

/**
 * Validate transaction.
 */
public final class CreateAuthValidateTask extends ApiTask<AuthValidateRequest, ValidationResult, Object> {

    @SuppressLint("LongLogTag")
    @Override
    public final ValidationResult execute(AuthValidateRequest request) {
        ValidationResult result = new ValidationResult();

        try {
            // Get API URL.
            AuroConfig config = AuroManager.getInstance().config;
            config.load();
            String authUrl = UrlBuilder.build((String) config.values.get("rest_api_auro_validate_auth_post"));
            // Set up HttpClient.
            HttpClient<ValidationResponse> client = new HttpClient<>();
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
            // Both header values are read from SecureStorage on each call, so values stored after
            // an earlier run are used by the next execute.
            client.getHeaders().put("X_AURO_CLIENT_UUID", storage.getString("auro_client_uuid"));
            client.getHeaders().put("X_AURO_DEVICE_UUID", storage.getString("auro_device_uuid"));
            // Save response.
            result.response = client.post(
                    request.body,
                    authUrl,
                    ValidationResponse.class);
        } catch (Exception e) {
            Log.e("CreateAuthValidateTask", e.getMessage(), e);
            throw new ApiException(e);
        }

        result.success = true;

        return result;
    }
}
