/*
 * Adds the data object of a reply, mapped to Token; getData returns null when it is absent.
 */
package response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import es.fenmerio.mobile.sdk.auro.model.Token;

/** Respuesta con {"data": ...}. */
public final class ValidationResponse extends ApiResponse {
    @Expose
    @SerializedName("data")
    private Token data;

    public Token getData() {
        return this.data;
    }
}
