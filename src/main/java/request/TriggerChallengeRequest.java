package request;

import body.ChallengeBody;

/** Petición de inicio de un desafío 2FA. */
public final class TriggerChallengeRequest {
    public ChallengeBody body;
}
