/*
 * Wraps one Token so that Gson writes it under the key "token". The constructor sets it once.
 */
package body;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import es.fenmerio.mobile.sdk.auro.model.Token;

/** Cuerpo JSON {"token": {...}}. */
public final class TokenBody {
    @Expose
    @SerializedName("token")
    public final Token token;

    public TokenBody(Token token) {
        this.token = token;
    }
}
