package result;

import response.UserFormResponse;

/** Resultado de una tarea: success indica que la petición se completó sin excepción. */
public final class UserFormResult {
    public boolean success;
    public UserFormResponse response;
}
