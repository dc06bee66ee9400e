/*
 * Builds an appointment slot from a JSON object by copying three optional text keys into public
 * fields. A missing key yields an empty string, so a returned slot never holds null. A
 * JSONException makes fromJson print the trace and return null instead, which callers must check.
 */
package app.health.model;

import org.json.JSONException;
import org.json.JSONObject;

public class AppointmentSlot {
    public String center;
    public String date;
    public String service;

    public static AppointmentSlot fromJson(JSONObject json)
    {
        AppointmentSlot obj = new AppointmentSlot();

        try {
            if (json.has("Centro")) {
                obj.center = json.getString("Centro");
            } else {
                obj.center = "";
            }

            if (json.has("Fecha")) {
                obj.date = json.getString("Fecha");
            } else {
                obj.date = "";
            }

            if (json.has("Servicio")) {
                obj.service = json.getString("Servicio");
            } else {
                obj.service = "";
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return obj;
    }
}
