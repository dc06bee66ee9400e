/*
 * Adds the user object of a reply, mapped to User; getUser returns null when the reply has none.
 */
package response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import es.fenmerio.mobile.sdk.auro.model.User;

/** Respuesta con {"user": ...}. */
public final class UserResponse extends ApiResponse {
    @Expose
    @SerializedName("user")
    private User user;

    public User getUser() {
        return this.user;
    }
}
