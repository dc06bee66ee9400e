/*
 * Fetches the client's services with a GET that has no body, sent to the URL configured under
 * rest_api_auro_client_services_get. The static getClientServices needs no input, so execute
 * discards its FormRequest and forwards to it. A new HttpClient gets the configured retry count
 * and the client and device UUIDs from SecureStorage as headers. The reply is cast to
 * ClientServicesResponse in a ClientServicesResult. Success is set only after the request returns,
 * and any exception is logged and rethrown as ApiException.
 */
package app.elmelia.task;

import android.util.Log;

import base.ApiTask;
import config.AuroConfig;
import error.ApiException;
import es.fenmerio.mobile.sdk.auro.AuroManager;
import http.HttpClient;
import request.FormRequest;
import response.ClientServicesResponse;
import result.ClientServicesResult;
import storage.SecureStorage;
import util.UrlBuilder;

public final class GetClientServicesTask extends ApiTask<FormRequest, ClientServicesResult, Object> {

    public static ClientServicesResult getClientServices() {
        ClientServicesResult result = new ClientServicesResult();
        try {
            AuroConfig auroConfig = AuroManager.getInstance().config;
            auroConfig.load();
            String url = UrlBuilder.build((String) auroConfig.values.get("rest_api_auro_client_services_get"));
            HttpClient<ClientServicesResponse> httpClient = new HttpClient<>();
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
            result.response = (ClientServicesResponse) httpClient.execute("get",null, url, ClientServicesResponse.class,0);
        } catch (Exception ex) {
            Log.e("GetClientServicesTask", ex.getMessage(), ex);
            throw new ApiException(ex);
        }
        result.success = true;
        return result;
    }

    @Override
    public ClientServicesResult execute(FormRequest request) {
        // The request argument is ignored, so a null FormRequest behaves the same as any other.
        return getClientServices();
    }

}
