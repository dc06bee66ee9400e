/*
 * Builds a message from JSON and keeps only its text. The ID_MENSAJE, F_FECHA and A_TEXTO keys
 * must all be present, or fromJson returns null.
 */
package app.health.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceMessage {
    public String text;

    public static ServiceMessage fromJson(JSONObject json) {
        ServiceMessage obj = new ServiceMessage();
        String date;
        try {
            json.getString("ID_MENSAJE");
            date = json.getString("F_FECHA");

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", new Locale("es", "ES"));

            try {
                // A date that does not match the pattern only prints a trace; the message is still
                // returned.
                sdf.parse(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            obj.text = json.getString("A_TEXTO");


        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return obj;
    }

}
