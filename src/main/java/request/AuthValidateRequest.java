package request;

import body.TokenBody;

/** Petición de canje de un token vigente. */
public final class AuthValidateRequest {
    public TokenBody body;
}
