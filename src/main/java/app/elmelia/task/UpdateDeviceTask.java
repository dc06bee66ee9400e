/*
 * Updates the device record by sending the DeviceRequest body as a PUT to the URL configured under
 * rest_api_auro_device_put. The static updateDevice holds the logic so it can run without a task
 * instance, and execute just forwards to it. The HttpClient carries the configured retry count and
 * the client and device UUIDs from SecureStorage. The reply is cast to DeviceResponse inside a
 * DeviceResult marked successful. Any exception is logged under the class tag and rethrown wrapped
 * in ApiException.
 */
package app.elmelia.task;

import android.util.Log;

import base.ApiTask;
import config.AuroConfig;
import error.ApiException;
import es.fenmerio.mobile.sdk.auro.AuroManager;
import http.HttpClient;
import request.DeviceRequest;
import response.DeviceResponse;
import result.DeviceResult;
import storage.SecureStorage;
import util.UrlBuilder;

public final class UpdateDeviceTask extends ApiTask<DeviceRequest, DeviceResult, Object> {

    public static DeviceResult updateDevice(DeviceRequest request) {
        DeviceResult result = new DeviceResult();
        try {
            AuroConfig auroConfig = AuroManager.getInstance().config;
            auroConfig.load();
            String url = UrlBuilder.build((String) auroConfig.values.get("rest_api_auro_device_put"));
            HttpClient<DeviceResponse> httpClient = new HttpClient<>();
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
            // The body goes through the generic execute call, with the method passed as the string
            // put.
            result.response = (DeviceResponse) httpClient.execute("put",request.body, url, DeviceResponse.class,0);
        } catch (Exception ex) {
            Log.e("UpdateDeviceTask", ex.getMessage(), ex);
            throw new ApiException(ex);
        }
        result.success = true;
        return result;
    }

    @Override
    public DeviceResult execute(DeviceRequest request) {
        return updateDevice(request);
    }

}
