/*
 * Describes a one-time-password exchange with nine string fields: server, client, transaction,
 * URI, channel and status, plus approved, denied and used. Gson maps each field to a JSON key of
 * the same name.
 */
package es.fenmerio.mobile.sdk.auro.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Otp {
    @Expose
    @SerializedName("server")
    private String server;
    @Expose
    @SerializedName("client")
    private String client;
    @Expose
    @SerializedName("transaction")
    private String transaction;
    @Expose
    @SerializedName("uri")
    private String uri;
    /**
     * channel and status are free text; no allowed values are listed or checked here.
     */
    @Expose
    @SerializedName("channel")
    private String channel;
    @Expose
    @SerializedName("status")
    private String status;
    /**
     * approved, denied and used are strings, not booleans, so they hold whatever text is stored,
     * and a key absent from the JSON leaves the field null.
     */
    @Expose
    @SerializedName("approved")
    private String approved;
    @Expose
    @SerializedName("denied")
    private String denied;
    @Expose
    @SerializedName("used")
    private String used;

    /**
     * Getters return the stored reference and setters overwrite it with no checks, so null and
     * empty strings pass through.
     */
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
        // Lists the fields in declaration order after the identity string from Object.toString.
        return new StringBuilder().append(getClass().getSimpleName()).append(" [super=")
                .append(super.toString()).append(", server=").append(this.server).append(", client=").append(this.client)
                .append(", transaction=").append(this.transaction).append(", uri=").append(this.uri).append(", channel=")
                .append(this.channel).append(", status=").append(this.status).append(", approved=").append(this.approved)
                .append(", denied=").append(this.denied).append(", used=").append(this.used).append("]").toString();
    }
}
