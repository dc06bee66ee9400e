package error;

/**
 * Error de una tarea del SDK; ApiCall lo entrega al callback por onError.
 */
public final class ApiException extends RuntimeException {

    public ApiException(Throwable cause) {
        super(cause);
    }
}
