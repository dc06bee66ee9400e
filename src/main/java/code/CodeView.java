package code;

/**
 * Diálogo que muestra el código OTP vigente y los segundos que le quedan.
 */
public interface CodeView {
    void setCodes(String code, String second);
}
