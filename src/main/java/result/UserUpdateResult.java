package result;

import response.UserUpdateResponse;

/** Resultado de una tarea: success indica que la petición se completó sin excepción. */
public final class UserUpdateResult {
    public boolean success;
    public UserUpdateResponse response;
}
