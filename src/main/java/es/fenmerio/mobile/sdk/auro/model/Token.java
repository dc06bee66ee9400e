package es.fenmerio.mobile.sdk.auro.model;

import v5.a_2;
import v5.c_2;

/**
 * Holds type, token, service UUID and scope as plain strings. All are null until set, and type is
 * not checked.
 */
public class Token {
    @a_2
    @c_2("type")
    private String type;
    @a_2
    @c_2("token")
    private String token;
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
        return androidx.activity.result.a_2.e(new StringBuilder().append(getClass().getSimpleName()).append(" [super=")
                .append(super.toString()).append(", type=").append(this.type).append(", token=").append(this.token)
                .append(", serviceUUID=").append(this.serviceUUID).append(", scope="), this.scope, "]");
    }
}
