package es.fenmerio.mobile.sdk.auro.model;

import v5.a_2;
import v5.c_2;

/**
 * Holds username, service UUID and scope as plain strings. Nothing is checked, so any field may be
 * null until set.
 */
public class Challenge {
    @a_2
    @c_2("username")
    private String username;
    @a_2
    @c_2("service_uuid")
    private String serviceUUID;
    @a_2
    @c_2("scope")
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
        return androidx.activity.result.a_2.e(new StringBuilder().append(getClass().getSimpleName()).append(" [super=")
                .append(super.toString()).append(", username=").append(this.username).append(", serviceUUID=")
                .append(this.serviceUUID).append(", scope="), this.scope, "]");
    }
}
