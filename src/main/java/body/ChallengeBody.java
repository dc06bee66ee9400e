/*
 * Wraps one Challenge so that Gson writes it under the key "challenge". The constructor sets the
 * final field once.
 */
package body;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import es.fenmerio.mobile.sdk.auro.model.Challenge;

/** Cuerpo JSON {"challenge": {...}}. */
public final class ChallengeBody {
    @Expose
    @SerializedName("challenge")
    public final Challenge challenge;

    public ChallengeBody(Challenge challenge) {
        this.challenge = challenge;
    }
}
