package request;

/** Petición sin cuerpo (formulario de usuario, servicios del cliente). */
public final class FormRequest {
}
