/*
 * Builds an appointment from one JSON object of Spanish-keyed fields and formats its date for
 * display in Spanish. The nested professional is handed to Professional.fromJson. A missing
 * required key makes parse return null. A timestamp that cannot be parsed only leaves date null,
 * and both format methods then return an empty string.
 */
package app.health.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public final class Appointment {
    public String appointmentCode;
    public String appointmentType;
    public String locationCode;
    public String location;
    public String room;
    public java.util.Date date;
    public String place;
    public Professional professional;

    public static Appointment parse(JSONObject json) {
        Appointment appointment = new Appointment();
        try {
            appointment.appointmentCode = json.getString("Cod_Cita");
            appointment.appointmentType = json.getString("TipoCita");
            appointment.location = json.getString("Ubicacion");
            appointment.locationCode = json.getString("Cod_Ubicacion");
            appointment.room = json.getString("Sala");
            // LugarCita is optional; when it is absent, place becomes an empty string instead of
            // failing the parse.
            appointment.place = json.has("LugarCita") ? json.getString("LugarCita") : "";
            String string = json.getString("Fecha_Hora");
            java.util.Date date = null;
            try {
                // Expects eight date digits, a literal hyphen, then a four-digit 24-hour time; a
                // string it cannot parse is printed and skipped.
                date = new SimpleDateFormat("yyyyMMdd'-'HHmm", new Locale("es", "ES")).parse(string);
            } catch (ParseException parseException) {
                parseException.printStackTrace();
            }
            if (date != null) {
                appointment.date = date;
            }
            appointment.professional = Professional.fromJson(json.getJSONObject("Profesional"));
            return appointment;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public final String formatDate() {
        // Gives the full weekday, day, month name and year in Spanish, joined by 'de'.
        return this.date == null ? "" : new SimpleDateFormat("EEEE',' dd 'de' MMMM 'de' yyyy", new Locale("es", "ES")).format(this.date);
    }

    public final String formatTime() {
        return this.date == null ? "" : new SimpleDateFormat("HH':'mm", new Locale("es", "ES")).format(this.date);
    }
}
