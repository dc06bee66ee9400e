/*
 * Adds three payloads to the common envelope, each read from its own key: the form fields, an Otp
 * and the User. Any of them can be missing, and then its getter returns null, so callers check
 * each one separately.
 */
package response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import es.fenmerio.mobile.sdk.auro.model.Field;
import es.fenmerio.mobile.sdk.auro.model.Otp;
import es.fenmerio.mobile.sdk.auro.model.User;

import java.util.List;

/** Respuesta de la confirmación del registro: {"fields": [...], "otp": {...}, "user": {...}}. */
public final class UserUpdateResponse extends ApiResponse {
    @Expose
    @SerializedName("fields")
    private List<Field> fields;
    @Expose
    @SerializedName("otp")
    private Otp otp;
    @Expose
    @SerializedName("user")
    private User user;

    public List<Field> getFields() {
        return this.fields;
    }

    public Otp getOtp() {
        return this.otp;
    }

    public User getUser() {
        return this.user;
    }
}
