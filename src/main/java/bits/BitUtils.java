package bits;

import com.google.gson.Gson;

/**
 * Estado estático compartido: el indicador de depuración del SDK (fijado en AuroManager.init) y la
 * instancia de Gson que se crea al primer uso.
 */
public final class BitUtils {

    public static boolean debug;

    public static Gson gson;

    public static boolean isDebugEnabled() {
        return debug;
    }
}
