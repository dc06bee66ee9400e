/*
 * Reads a JSON object of settings from the assets file config.json of the AuroManager context and
 * keeps its top-level entries in a map. load() reads only while values is still null, so later
 * calls reuse the map, while load(InputStream) always replaces it. toValue converts each entry:
 * JSON null becomes null, objects and arrays become their JSON text, booleans stay Boolean, whole
 * numbers in int range become Integer, other numbers become Double, and strings stay String.
 */
package config;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import es.fenmerio.mobile.sdk.auro.AuroManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Parámetros del SDK: los de assets/config.json más los que añade AuroManager.init. Los números
 * enteros se guardan como Integer.
 */
public final class AuroConfig {

    /**
     * Null until a load succeeds; callers read it directly after calling load().
     */
    public Map<String, Object> values;

    /**
     * Carga la configuración desde el fichero si todavía no se ha cargado.
     */
    public synchronized void load() {
        if (this.values == null) {
            try (InputStream is = AuroManager.getInstance().getContext().getAssets().open("config.json")) {
                load(is);
            } catch (IOException e) {
                // Rethrown unchecked; values stays null, so a later call tries the asset again.
                throw new IllegalStateException(e);
            }
        }
    }

    public synchronized void load(InputStream is) {
        // getAsJsonObject throws IllegalStateException when the root is not a JSON object.
        JsonObject root = JsonParser.parseReader(new InputStreamReader(is, StandardCharsets.UTF_8)).getAsJsonObject();
        Map<String, Object> map = new HashMap<>();
        for (Map.Entry<String, JsonElement> entry : root.entrySet()) {
            map.put(entry.getKey(), toValue(entry.getValue()));
        }
        // Assigned only once the map is complete, so a parse failure leaves the previous values in
        // place.
        this.values = map;
    }

    private static Object toValue(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return null;
        }
        if (!element.isJsonPrimitive()) {
            return element.toString();
        }
        JsonPrimitive primitive = element.getAsJsonPrimitive();
        if (primitive.isBoolean()) {
            return primitive.getAsBoolean();
        }
        if (primitive.isNumber()) {
            double number = primitive.getAsDouble();
            // Example: 8080 becomes Integer 8080, 2.5 stays Double 2.5, and 3e10 is whole but
            // above Integer.MAX_VALUE, so it stays a Double.
            if (number == Math.rint(number) && Math.abs(number) <= Integer.MAX_VALUE) {
                return (int) number;
            }
            return number;
        }
        return primitive.getAsString();
    }
}
