package access;

/**
 * Solicitud de acceso pendiente que se lista en el diálogo del código; username lleva la
 * transacción que se aprueba o deniega.
 */
public final class AccessRequest {

    public final String username;
    public final String description;

    public AccessRequest(String username, String description) {
        this.username = username;
        this.description = description;
    }
}
