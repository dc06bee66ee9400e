package request;

import body.UserBody;

/** Petición de baja de usuario: solo en este dispositivo o en todos. */
public final class DeleteUserRequest {
    public UserBody body;
    public boolean onlyThisDevice;
}
