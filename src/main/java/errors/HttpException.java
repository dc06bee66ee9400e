package errors;

/**
 * Respuesta HTTP rechazada por el cliente (401 cuando failOnUnauthorized está activo).
 */
public final class HttpException extends RuntimeException {

    public HttpException(String message) {
        super(message);
    }
}
