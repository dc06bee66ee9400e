package totp;

/**
 * Códigos TOTP de ventanas consecutivas, encadenados por next. Cada uno vale de start a end
 * (milisegundos).
 */
public final class TotpCode {

    public final String code;
    public final long start;
    public final long end;
    public TotpCode next;

    public TotpCode(String code, long start, long end) {
        this.code = code;
        this.start = start;
        this.end = end;
    }

    /**
     * El código vigente ahora, o null si la cadena ya ha caducado.
     */
    public String getCode() {
        TotpCode current = at(System.currentTimeMillis());
        return current == null ? null : current.code;
    }

    /**
     * La ventana de la cadena que contiene el instante dado, o null.
     */
    public TotpCode at(long millis) {
        for (TotpCode c = this; c != null; c = c.next) {
            if (millis >= c.start && millis < c.end) {
                return c;
            }
        }
        return null;
    }

    public TotpCode last() {
        TotpCode c = this;
        while (c.next != null) {
            c = c.next;
        }
        return c;
    }
}
