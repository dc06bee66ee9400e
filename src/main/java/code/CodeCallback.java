package code;

/**
 * Respuesta de un diálogo de código: el código tecleado (o null) y si se aprueba.
 */
public interface CodeCallback {
    void onCodeResult(String code, boolean approve);
}
