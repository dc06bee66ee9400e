/*
 * Builds a patient query from a JSON object by copying six optional text keys into public fields.
 * Each missing key becomes an empty string, so a returned query holds no nulls. Values are not
 * trimmed, and the text null is kept as written.
 */
package app.health.model;

import org.json.JSONException;
import org.json.JSONObject;

public class PatientQuery {
    public String lastName1;
    public String lastName2;
    public String name;
    public String healthCenter;
    public String consultationReason;
    public String phone;

    public static PatientQuery fromJson(JSONObject json)
    {
        PatientQuery obj = new PatientQuery();

        try {
            if (json.has("Apellido1")) {
                obj.lastName1 = json.getString("Apellido1");
            } else {
                obj.lastName1 = "";
            }

            if (json.has("Apellido2")) {
                obj.lastName2 = json.getString("Apellido2");
            } else {
                obj.lastName2 = "";
            }

            if (json.has("Nombre")) {
                obj.name = json.getString("Nombre");
            } else {
                obj.name = "";
            }

            if (json.has("CentroSalud")) {
                obj.healthCenter = json.getString("CentroSalud");
            } else {
                obj.healthCenter = "";
            }

            if (json.has("MotivoConsulta")) {
                obj.consultationReason = json.getString("MotivoConsulta");
            } else {
                obj.consultationReason = "";
            }
            if (json.has("Telefono")) {
                obj.phone = json.getString("Telefono");
            } else {
                obj.phone = "";
            }

        } catch (JSONException e) {
            e.printStackTrace();
            // On a JSONException the trace is printed and null is returned rather than a partly
            // filled query, so callers must handle a null result.
            return null;
        }
        return obj;
    }
}
