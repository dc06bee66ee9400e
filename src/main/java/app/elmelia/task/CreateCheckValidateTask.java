/*
 * Posts a transaction request body to the check validation endpoint taken from the shared config
 * and wraps the returned ValidationResponse in a ValidationResult. The HttpClient gets its retry
 * count from the config and has the bad request, unauthorized, forbidden, not found and server
 * error failOn flags turned off. It sends the client and device UUIDs as headers.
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
import request.TransactionRequest;
import result.ValidationResult;
import util.UrlBuilder;

/**
 * Validate transaction.
 */
public final class CreateCheckValidateTask extends ApiTask<TransactionRequest, ValidationResult, Object> {

    @SuppressLint("LongLogTag")
    @Override
    public final ValidationResult execute(TransactionRequest request) {
        ValidationResult result = new ValidationResult();

        try {
            // Get API URL.
            AuroConfig config = AuroManager.getInstance().config;
            config.load();
            // A non-String config entry fails this cast, and like every failure in the try block
            // it is logged and rethrown as ApiException.
            String checkUrl = UrlBuilder.build((String) config.values.get("rest_api_auro_validate_check_post"));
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
            client.getHeaders().put("X_AURO_CLIENT_UUID", storage.getString("auro_client_uuid"));
            client.getHeaders().put("X_AURO_DEVICE_UUID", storage.getString("auro_device_uuid"));
            // Save response.
            result.response = client.post(
                    request.body,
                    checkUrl,
                    ValidationResponse.class);
        } catch (Exception e) {
            Log.e("CreateCheckValidateTask", e.getMessage(), e);
            throw new ApiException(e);
        }

        // Set only after the post returns, because the catch never lets execution fall through to
        // here.
        result.success = true;

        return result;
    }
}
