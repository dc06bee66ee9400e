/*
 * Turns a JSON array into a list of activities. Each activity gets a code and a description, and
 * either one defaults to an empty string when its key is absent.
 */
package app.health.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ProfessionalActivity {
    public String code;
    public String description;

    public static ArrayList parseList(JSONArray array) {
        ArrayList arrayList = new ArrayList();
        try {
            int length = array.length();
            for (int i = 0; i < length; i++) {
                JSONObject item = array.getJSONObject(i);
                ProfessionalActivity professionalActivity = new ProfessionalActivity();
                // If reading an item's fields fails, that item is still added with whatever was
                // set before the failure.
                try {
                    String text = "";
                    professionalActivity.code = item.has("Codigo") ? item.getString("Codigo") : text;
                    if (item.has("Descripcion")) {
                        text = item.getString("Descripcion");
                    }
                    professionalActivity.description = text;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                arrayList.add(professionalActivity);
            }
            return arrayList;
        } catch (JSONException e) {
            e.printStackTrace();
            return arrayList;
        }
    }
}
