package result;

import response.UserResponse;

/** Resultado de una tarea: success indica que la petición se completó sin excepción. */
public final class CreateUserResult {
    public boolean success;
    public UserResponse response;
}
