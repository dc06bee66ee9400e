/*
 * Holds a token value with its type, service UUID and scope as strings that Gson maps to JSON
 * keys.
 */
package es.fenmerio.mobile.sdk.auro.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Token {
    @Expose
    @SerializedName("type")
    private String type;
    @Expose
    @SerializedName("token")
    private String token;
    /**
     * service_uuid and scope use the same keys as the service and challenge models, so the same
     * JSON shape fills these two fields in all three.
     */
    @Expose
    @SerializedName("service_uuid")
    private String serviceUUID;
    @Expose
    @SerializedName("scope")
    private String scope;

    public String getScope() {
        return this.scope;
    }

    public String getServiceUUID() {
        return this.serviceUUID;
    }

    public String getToken() {
        return this.token;
    }

    public String getType() {
        return this.type;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public void setServiceUUID(String serviceUUID) {
        this.serviceUUID = serviceUUID;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // Prints the token value in full, so logging the object writes the token out.
        return new StringBuilder().append(getClass().getSimpleName()).append(" [super=")
                .append(super.toString()).append(", type=").append(this.type).append(", token=").append(this.token)
                .append(", serviceUUID=").append(this.serviceUUID).append(", scope=").append(this.scope).append("]").toString();
    }
}
