/*
 * Triggers a challenge by posting the request body to the trigger-challenge endpoint named in the
 * shared config and storing the ChallengeResponse in a ChallengeResult. The HttpClient is given
 * the configured retry count, has its five failOn flags cleared and carries the client and device
 * UUIDs from SecureStorage as headers. Any exception from config, storage or the request is logged
 * and rethrown as ApiException.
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
import response.ChallengeResponse;
import request.TriggerChallengeRequest;
import result.ChallengeResult;
import util.UrlBuilder;

/**
 * Trigger a challenge.
 */
public final class CreateTriggerChallengeTask extends ApiTask<TriggerChallengeRequest, ChallengeResult, Object> {

    @SuppressLint("LongLogTag")
    @Override
    public final ChallengeResult execute(TriggerChallengeRequest request) {
        ChallengeResult result = new ChallengeResult();

        try {
            // Get API URL.
            AuroConfig config = AuroManager.getInstance().config;
            config.load();
            String challengeUrl = UrlBuilder.build((String) config.values.get("rest_api_auro_validate_triggerchallenge_post"));
            // Set up HttpClient.
            HttpClient<ChallengeResponse> client = new HttpClient<>();
            AuroConfig config2 = AuroManager.getInstance().config;
            config2.load();
            // The retry value from the config singleton, reloaded just above, must be an Integer
            // or the cast throws into the catch below.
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
                    challengeUrl,
                    ChallengeResponse.class);
        } catch (Exception e) {
            Log.e("CreateTriggerChallengeTask", e.getMessage(), e);
            throw new ApiException(e);
        }

        // The catch always rethrows, so reaching this line means the post returned and the
        // response is stored.
        result.success = true;

        return result;
    }
}
