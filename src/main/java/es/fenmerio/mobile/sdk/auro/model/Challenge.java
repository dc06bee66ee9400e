/*
 * Holds a challenge's username, service UUID and scope as strings, mapped to JSON keys through
 * Gson annotations, with plain accessors and a debug toString.
 */
package es.fenmerio.mobile.sdk.auro.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Challenge {
    @Expose
    @SerializedName("username")
    private String username;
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

    public String getUsername() {
        return this.username;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public void setServiceUUID(String serviceUUID) {
        this.serviceUUID = serviceUUID;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    @Override
    public String toString() {
        // super.toString() is Object's class name and hash code, so two instances with equal
        // values print differently.
        return new StringBuilder().append(getClass().getSimpleName()).append(" [super=")
                .append(super.toString()).append(", username=").append(this.username).append(", serviceUUID=")
                .append(this.serviceUUID).append(", scope=").append(this.scope).append("]").toString();
    }
}
