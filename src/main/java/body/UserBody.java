/*
 * Wraps one User under the key "user". getUserInfo hands back the same User the constructor
 * received.
 */
package body;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import es.fenmerio.mobile.sdk.auro.model.User;

/** Cuerpo JSON {"user": {...}}. */
public final class UserBody {
    @Expose
    @SerializedName("user")
    public final User user;

    public UserBody(User user) {
        this.user = user;
    }

    public User getUserInfo() {
        return this.user;
    }
}
