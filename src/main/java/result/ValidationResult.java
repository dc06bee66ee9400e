package result;

import response.ValidationResponse;

/** Resultado de una tarea: success indica que la petición se completó sin excepción. */
public final class ValidationResult {
    public boolean success;
    public ValidationResponse response;
}
