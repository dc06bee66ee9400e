package es.fenmerio.mobile.sdk.auro.model;

import v5.a_2;
import v5.c_2;

/**
 * Holds push token, API version, device UUID and API public key as plain strings. All are null
 * until set, and none is validated.
 */
public class Device {
    @a_2
    @c_2("push_token")
    private String pushToken;
    @a_2
    @c_2("api_version")
    private String apiVersion;
    @a_2
    @c_2("device_uuid")
    private String deviceUUID;
    @a_2
    @c_2("api_public_key")
    private String apiPublicKey;

    public String getApiPublicKey() {
        return this.apiPublicKey;
    }

    public String getApiVersion() {
        return this.apiVersion;
    }

    public String getDeviceUUID() {
        return this.deviceUUID;
    }

    public String getPushToken() {
        return this.pushToken;
    }

    public void setApiPublicKey(String apiPublicKey) {
        this.apiPublicKey = apiPublicKey;
    }

    public void setApiVersion(String apiVersion) {
        this.apiVersion = apiVersion;
    }

    public void setDeviceUUID(String deviceUUID) {
        this.deviceUUID = deviceUUID;
    }

    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }

    @Override
    public String toString() {
        return androidx.activity.result.a_2.e(new StringBuilder().append(getClass().getSimpleName()).append(" [super=")
                .append(super.toString()).append(", pushToken=").append(this.pushToken).append(", apiVersion=")
                .append(this.apiVersion).append(", deviceUUID=").append(this.deviceUUID).append(", apiPublicKey="),
                this.apiPublicKey, "]");
    }
}
