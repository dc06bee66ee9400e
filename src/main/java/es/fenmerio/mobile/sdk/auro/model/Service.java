/*
 * Describes a service by UUID and scope plus a string-to-string settings map, bound to JSON
 * through Gson; getSettings never returns null.
 */
package es.fenmerio.mobile.sdk.auro.model;

import java.util.HashMap;
import java.util.Map;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Service {
    @Expose
    @SerializedName("service_uuid")
    private String serviceUUID;
    @Expose
    @SerializedName("scope")
    private String scope;
    @Expose
    @SerializedName("settings")
    private Map<String, String> settings;

    public String getScope() {
        return this.scope;
    }

    public String getServiceUUID() {
        return this.serviceUUID;
    }

    /**
     * A null map, such as one left by JSON without "settings", is replaced with an empty HashMap
     * stored on the object, so later puts on the returned map persist.
     */
    public Map<String, String> getSettings() {
        if (this.settings == null) {
            this.settings = new HashMap<>(0);
        }
        return this.settings;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public void setServiceUUID(String serviceUUID) {
        this.serviceUUID = serviceUUID;
    }

    /**
     * Accepts null, which the next getSettings call replaces with an empty map.
     */
    public void setSettings(Map<String, String> settings) {
        this.settings = settings;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(getClass().getSimpleName());
        sb.append(" [");
        sb.append("super=");
        sb.append(super.toString());
        sb.append(", ");
        sb.append("serviceUUID=");
        sb.append(this.serviceUUID);
        sb.append(", ");
        sb.append("scope=");
        sb.append(this.scope);
        sb.append(", ");
        sb.append("settings=");
        // Reads the field directly, so it prints null rather than {} when no map has been set or
        // created.
        sb.append(this.settings);
        sb.append("]");
        return sb.toString();
    }
}
