/*
 * Adds the data object of a reply, mapped to Otp; getData returns null when the reply has none.
 */
package response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import es.fenmerio.mobile.sdk.auro.model.Otp;

/** Respuesta con {"data": ...}. */
public final class ChallengeResponse extends ApiResponse {
    @Expose
    @SerializedName("data")
    private Otp data;

    public Otp getData() {
        return this.data;
    }
}
