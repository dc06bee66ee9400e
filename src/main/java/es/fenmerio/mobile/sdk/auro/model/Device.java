/*
 * Carries a device record of four string fields (push token, API version, device UUID and API
 * public key) bound to snake_case JSON keys by Gson.
 */
package es.fenmerio.mobile.sdk.auro.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Device {
    /**
     * There is no constructor with arguments, so Gson fills these private fields reflectively and
     * other code uses the setters.
     */
    @Expose
    @SerializedName("push_token")
    private String pushToken;
    @Expose
    @SerializedName("api_version")
    private String apiVersion;
    @Expose
    @SerializedName("device_uuid")
    private String deviceUUID;
    /**
     * The public key is kept as an opaque string; nothing here parses or checks it.
     */
    @Expose
    @SerializedName("api_public_key")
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
        // Null fields print as "null", since StringBuilder.append renders a null String that way.
        return new StringBuilder().append(getClass().getSimpleName()).append(" [super=")
                .append(super.toString()).append(", pushToken=").append(this.pushToken).append(", apiVersion=")
                .append(this.apiVersion).append(", deviceUUID=").append(this.deviceUUID).append(", apiPublicKey=")
                .append(this.apiPublicKey).append("]").toString();
    }
}
