/*
 * Deletes a user by sending a DELETE with no body to a URL built from the configured template and
 * the request's username. The client carries the configured retry count and the stored client and
 * device UUID headers. The reply is cast to DeviceVerifyResponse and stored in a TaskResult marked
 * successful. Any exception, including a null body, user info or username, is logged and rethrown
 * as ApiException.
 */
package app.elmelia.task;

import android.util.Log;

import base.ApiTask;
import config.AuroConfig;
import error.ApiException;
import es.fenmerio.mobile.sdk.auro.AuroManager;
import http.HttpClient;
import request.DeleteUserRequest;
import response.DeviceVerifyResponse;
import result.TaskResult;
import storage.SecureStorage;
import util.UrlBuilder;

import java.util.Locale;

public final class DeleteUserTask extends ApiTask<DeleteUserRequest, TaskResult, Object> {

    @Override
    public TaskResult execute(DeleteUserRequest request) {
        TaskResult result = new TaskResult();
        try {
            AuroConfig auroConfig = AuroManager.getInstance().config;
            auroConfig.load();
            // The username is trimmed and uppercased with Locale.ROOT so the outcome does not
            // depend on the device locale. With a template such as /user/%s, " alice " becomes
            // /user/ALICE.
            String url = String.format((String) auroConfig.values.get("rest_api_auro_user_delete"), request.body.getUserInfo().getUsername().trim().toUpperCase(Locale.ROOT));
            // The query is added before UrlBuilder.build, giving /user/ALICE?all=true when
            // onlyThisDevice is false.
            if (!request.onlyThisDevice) {
                url += "?all=true";
            }
            url = UrlBuilder.build(url);
            HttpClient<DeviceVerifyResponse> httpClient = new HttpClient<>();
            AuroConfig config = AuroManager.getInstance().config;
            config.load();
            httpClient.setMaxRetries((Integer) config.values.get("http_request_retries"));
            httpClient.getHeaders().put("X_AURO_CLIENT_UUID", SecureStorage.Holder.INSTANCE.getString("auro_client_uuid"));
            httpClient.getHeaders().put("X_AURO_DEVICE_UUID", SecureStorage.Holder.INSTANCE.getString("auro_device_uuid"));
            httpClient.failOnBadRequest = false;
            httpClient.failOnUnauthorized = false;
            httpClient.failOnForbidden = false;
            httpClient.failOnNotFound = false;
            httpClient.failOnServerError = false;
            result.response = (DeviceVerifyResponse) httpClient.execute("delete",null, url, DeviceVerifyResponse.class,0);
        } catch (Exception ex) {
            Log.e("DeleteUserTask", ex.getMessage(), ex);
            throw new ApiException(ex);
        }
        result.success = true;
        return result;
    }

}
