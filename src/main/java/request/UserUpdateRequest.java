package request;

import body.ConfirmUserBody;

/** Petición de confirmación del registro de usuario. */
public final class UserUpdateRequest {
    public ConfirmUserBody body;
}
