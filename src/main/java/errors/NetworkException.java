package errors;

/**
 * Fallo de red o de lectura de la respuesta en HttpClient.
 */
public final class NetworkException extends RuntimeException {

    public NetworkException(Throwable cause) {
        super(cause);
    }
}
