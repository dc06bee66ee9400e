/*
 * Polls a transaction validation by posting the transaction request body to the poll endpoint from
 * the shared config and returning the ChallengeResponse inside a ChallengeResult. The instance
 * execute method only delegates to a static method that holds all the work, so the same call can
 * be made without a task object. That method resolves the URL, configures an HttpClient with the
 * configured retry count, cleared failOn flags and client and device UUID headers, then posts.
 * Failures are logged and rethrown as ApiException.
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
import request.TransactionRequest;
import result.ChallengeResult;
import util.UrlBuilder;

/**
 * Poll the state of a transaction validation.
 */
public final class CreatePoolTransactionValidateTask extends ApiTask<TransactionRequest, ChallengeResult, Object> {

    @SuppressLint("LongLogTag")
    @Override
    public final ChallengeResult execute(TransactionRequest request) {
        return runPoolTransaction(request);
    }

    /**
     * Being static, this shares no task state; each call builds its own HttpClient and result.
     */
    @SuppressLint("LongLogTag")
    public static ChallengeResult runPoolTransaction(TransactionRequest request) {
        ChallengeResult result = new ChallengeResult();

        try {
            // Get API URL.
            AuroConfig config = AuroManager.getInstance().config;
            config.load();
            String pollTransactionUrl = UrlBuilder.build((String) config.values.get("rest_api_auro_validate_polltransaction_post"));
            // Set up HttpClient.
            HttpClient<ChallengeResponse> client = new HttpClient<>();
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
                    pollTransactionUrl,
                    ChallengeResponse.class);
        } catch (Exception e) {
            // The tag is longer than the 23 characters Android lint accepts for log tags, which
            // the LongLogTag suppression on this method silences.
            Log.e("CreatePoolTransactionValidateTask", e.getMessage(), e);
            throw new ApiException(e);
        }

        result.success = true;

        return result;
    }
}
