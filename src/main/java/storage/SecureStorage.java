package storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import bits.BitUtils;
import es.fenmerio.mobile.sdk.auro.AuroManager;

import java.util.Map;

/**
 * Almacén de claves del SDK (dispositivo, usuarios registrados, tokens) en unas preferencias privadas
 * de la aplicación, las del contexto de AuroManager.
 */
public final class SecureStorage {

    public static final class Holder {
        public static final SecureStorage INSTANCE = new SecureStorage();
    }

    public SharedPreferences preferences;
    private Context context;

    /**
     * Abre las preferencias del contexto con el que se inicializó AuroManager (de nuevo si ese contexto
     * ha cambiado).
     */
    public synchronized void ensureInitialized() {
        Context current = AuroManager.getInstance().getContext();
        if (this.preferences == null || this.context != current) {
            this.context = current;
            this.preferences = current.getSharedPreferences("auro_sdk", Context.MODE_PRIVATE);
        }
    }

    public String getString(String key) {
        ensureInitialized();
        return this.preferences.getString(key, null);
    }

    public void putString(String key, String value) {
        ensureInitialized();
        if (BitUtils.debug) {
            Log.d("PreferenceManager", "put, key: " + key);
        }
        this.preferences.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key) {
        ensureInitialized();
        return this.preferences.getBoolean(key, false);
    }

    public void putBoolean(String key, boolean value) {
        ensureInitialized();
        this.preferences.edit().putBoolean(key, value).apply();
    }

    public Map<String, ?> getAll() {
        ensureInitialized();
        return this.preferences.getAll();
    }
}
