package exception;

/**
 * Error de inicialización del SDK (lectura de assets/config.json).
 */
public final class AuroException extends Exception {

    public AuroException(Throwable cause) {
        super(cause);
    }
}
