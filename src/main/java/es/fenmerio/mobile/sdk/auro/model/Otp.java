package es.fenmerio.mobile.sdk.auro.model;

import v5.a_2;
import v5.c_2;

/**
 * Holds nine values as plain strings, including status, approved, denied and used. Nothing here
 * parses them or checks that they agree, so callers must interpret each text. Any value, empty or
 * null, is stored as given.
 */
public class Otp {
    @a_2
    @c_2("server")
    private String server;
    @a_2
    @c_2("client")
    private String client;
    @a_2
    @c_2("transaction")
    private String transaction;
    @a_2
    @c_2("uri")
    private String uri;
    @a_2
    @c_2("channel")
    private String channel;
    @a_2
    @c_2("status")
    private String status;
    @a_2
    @c_2("approved")
    private String approved;
    @a_2
    @c_2("denied")
    private String denied;
    @a_2
    @c_2("used")
    private String used;

    public String getApproved() {
        return this.approved;
    }

    public String getChannel() {
        return this.channel;
    }

    public String getClient() {
        return this.client;
    }

    public String getDenied() {
        return this.denied;
    }

    public String getServer() {
        return this.server;
    }

    public String getStatus() {
        return this.status;
    }

    public String getTransaction() {
        return this.transaction;
    }

    public String getUri() {
        return this.uri;
    }

    public String getUsed() {
        return this.used;
    }

    public void setApproved(String approved) {
        this.approved = approved;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setClient(String client) {
        this.client = client;
    }

    public void setDenied(String denied) {
        this.denied = denied;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTransaction(String transaction) {
        this.transaction = transaction;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public void setUsed(String used) {
        this.used = used;
    }

    @Override
    public String toString() {
        return androidx.activity.result.a_2.e(new StringBuilder().append(getClass().getSimpleName()).append(" [super=")
                .append(super.toString()).append(", server=").append(this.server).append(", client=").append(this.client)
                .append(", transaction=").append(this.transaction).append(", uri=").append(this.uri).append(", channel=")
                .append(this.channel).append(", status=").append(this.status).append(", approved=").append(this.approved)
                .append(", denied=").append(this.denied).append(", used="), this.used, "]");
    }
}
