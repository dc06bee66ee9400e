/*
 * Wraps one Otp so that Gson writes it under the key "otp". The constructor sets it once.
 */
package body;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import es.fenmerio.mobile.sdk.auro.model.Otp;

/** Cuerpo JSON {"otp": {...}}. */
public final class OtpBody {
    @Expose
    @SerializedName("otp")
    public final Otp otp;

    public OtpBody(Otp otp) {
        this.otp = otp;
    }
}
