/*
 * Groups the form fields, the OTP and the user into one object. Gson writes them under the keys
 * "fields", "otp" and "user".
 */
package body;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import es.fenmerio.mobile.sdk.auro.model.Field;
import es.fenmerio.mobile.sdk.auro.model.Otp;
import es.fenmerio.mobile.sdk.auro.model.User;

import java.util.List;

/** Cuerpo JSON {"fields": [...], "otp": {...}, "user": {...}}. */
public final class ConfirmUserBody {
    @Expose
    @SerializedName("fields")
    public final List<Field> fields;
    @Expose
    @SerializedName("otp")
    public final Otp otp;
    @Expose
    @SerializedName("user")
    public final User user;

    /**
     * The three references are stored as given, and the list is the caller's own, so later changes
     * to it show in this body.
     */
    public ConfirmUserBody(List<Field> fields, Otp otp, User user) {
        this.fields = fields;
        this.otp = otp;
        this.user = user;
    }
}
