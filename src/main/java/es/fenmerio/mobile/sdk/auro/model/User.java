/*
 * Wraps a single username string that Gson reads from and writes to the JSON key "username", with
 * a debug toString.
 */
package es.fenmerio.mobile.sdk.auro.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class User {
    @Expose
    @SerializedName("username")
    private String username;

    public String getUsername() {
        return this.username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    @Override
    public String toString() {
        // Uses the runtime class's simple name, so a subclass prints its own name.
        return new StringBuilder().append(getClass().getSimpleName()).append(" [super=")
                .append(super.toString()).append(", username=").append(this.username).append("]").toString();
    }
}
