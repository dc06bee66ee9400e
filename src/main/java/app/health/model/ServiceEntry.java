/*
 * Builds a service entry from JSON, reading an active flag, a code, a URL and a name. Missing keys
 * give false or an empty string, and a JSONException makes fromJson return null.
 */
package app.health.model;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceEntry {
    public String url;
    public boolean active;
    public String code;
    public String name;

    public static ServiceEntry fromJson(JSONObject json)
    {
        ServiceEntry obj = new ServiceEntry();

        try {
            if (json.has("Activa")) {
                // getBoolean throws when Activa holds a value it cannot read as true or false,
                // which discards the whole entry through the catch below.
                obj.active = json.getBoolean("Activa");
            } else {
                obj.active = false;
            }

            if (json.has("Codigo")) {
                obj.code = json.getString("Codigo");
            } else {
                obj.code = "";
            }

            if (json.has("Descripcion")) {
                json.getString("Descripcion");
            }

            if (json.has("Url")) {
                obj.url = json.getString("Url");
            } else {
                obj.url = "";
            }

            if (json.has("Nombre")) {
                obj.name = json.getString("Nombre");
            } else {
                obj.name = "";
            }

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return obj;
    }
}
