package app.health.model;

import org.json.JSONException;
import org.json.JSONObject;

public class HealthCenter {
    public String address;
    public String locality;
    public String province;

    /**
     * Cod_Centro, nombre, gerencia, direccion, localidad and provincia are required, and any
     * missing one returns null. Only address, locality and province are kept; the phone keys are
     * read only when present.
     */
    public static HealthCenter fromJson(JSONObject json)
    {
        HealthCenter obj = new HealthCenter();

        try {
            String idCentro = json.getString("Cod_Centro");
            String nombre = json.getString("nombre"); // Campo de tipo String.
            String gerencia = json.getString("gerencia"); // Campo de tipo String.
            String direccion = json.getString("direccion"); // Campo de tipo String.
            obj.address = direccion;
            String localidad = json.getString("localidad"); // Campo de tipo String.
            obj.locality = localidad;
            String provincia = json.getString("provincia"); // Campo de tipo String.
            obj.province = provincia;
            if (json.has("telefono")) {
                String telefono = json.getString("telefono"); // Campo de tipo String.
            }
            if (json.has("telefono_urgencias")) {
                String telefonoUrgencias = json.getString("telefono_urgencias"); // Campo de tipo String.
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return obj;
    }
}
