/*
 * Models a healthcare professional read from JSON, with helpers that format a display name and
 * pick a drawable by category code. fromJson never returns null. On a missing key it prints the
 * error and returns the object with that field and every later one left null, so getFullName and
 * getIconRes may then throw on null.
 */
package app.health.model;

import com.ellavia.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Professional {
    public String name;
    public String category;
    public String surname1;
    public String surname2;
    public String categoryCode;
    public String cias;
    public ArrayList<ProfessionalActivity> activities;

    public final String getFullName() {
        // With surnames A and B and name N the result is "A B, N". With only A it is " A, N",
        // leading space included. With neither surname it is just N.
        String firstPart = this.surname1;
        String secondPart;
        if (this.surname2.length() > 0) {
            secondPart = " " + this.surname2 + ", ";
        } else {
            // Without a second surname the first one is replaced by its " surname, " form
            firstPart = this.surname1.length() > 0 ? " " + this.surname1 + ", " : "";
            secondPart = "";
        }
        return firstPart + secondPart + this.name;
    }

    public static Professional fromJson(JSONObject json) {
        Professional professional = new Professional();
        try {
            professional.name = json.getString("Nombre");
            professional.surname1 = json.getString("Apellido1");
            professional.surname2 = json.getString("Apellido2");
            professional.cias = json.getString("CIAS");
            professional.category = json.getString("Categoria");
            professional.categoryCode = json.getString("Cod_Categoria");
            // A TipoActividad value that is not a JSON array throws ClassCastException, which this
            // catch does not handle.
            professional.activities = ProfessionalActivity.parseList((JSONArray) json.get("TipoActividad"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return professional;
    }

    public final int getIconRes() {
        String code = this.categoryCode;
        if (code.equals("01")) {
            return R.drawable.ic_med;
        }
        if (this.categoryCode.equals("06")) {
            return R.drawable.ic_enf;
        }
        if (this.categoryCode.equals("09")) {
            return R.drawable.ic_mat;
        }
        if (this.categoryCode.equals("02")) {
            return R.drawable.ic_ped;
        }
        return code.contains("PROC_") ? R.drawable.ic_ext : R.drawable.detalle_cita_icon_generico;
    }
}
