package com.ellavia.datamodel;

import com.ellavia.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A professional as the appointment services return it (one entry of "Profesionales", or the
 * "Profesional" of an appointment).
 */
public class Professional {

    private String mName;
    private String mSurname1;
    private String mSurname2;
    private String mCias;
    private String mCategoryName;
    private String mCategoryCode;

    /**
     * Returns null when any of "Nombre", "Apellido1", "Apellido2", "CIAS", "Categoria" or
     * "Cod_Categoria" is missing.
     */
    public static Professional professionalFromJsonObject(JSONObject json) {
        Professional professional = new Professional();
        try {
            professional.mName = json.getString("Nombre");
            professional.mSurname1 = json.getString("Apellido1");
            professional.mSurname2 = json.getString("Apellido2");
            professional.mCias = json.getString("CIAS");
            professional.mCategoryName = json.getString("Categoria");
            professional.mCategoryCode = json.getString("Cod_Categoria");
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return professional;
    }

    /** "Apellido1 Apellido2, Nombre" */
    public String getFullName() {
        String surnames = (mSurname1 + " " + mSurname2).trim();
        return surnames.length() > 0 && mName.length() > 0 ? surnames + ", " + mName : surnames + mName;
    }

    public String getCias() {
        return mCias;
    }

    public String getCategoryName() {
        return mCategoryName;
    }

    public String getCategoryCode() {
        return mCategoryCode;
    }

    public int imageResourceForCategory() {
        return imageResourceForCategory(Boolean.TRUE);
    }

    /**
     * The icon of the category: "01" doctor, "06" nurse, "09" midwife, "02" paediatrician, codes
     * with "PROC_" other services, any other the generic icon. The list rows and the new
     * appointment screen show the same icons, so the flag selects nothing.
     */
    public int imageResourceForCategory(Boolean listIcon) {
        if (mCategoryCode.equals("01")) {
            return R.drawable.ic_med;
        }
        if (mCategoryCode.equals("06")) {
            return R.drawable.ic_enf;
        }
        if (mCategoryCode.equals("09")) {
            return R.drawable.ic_mat;
        }
        if (mCategoryCode.equals("02")) {
            return R.drawable.ic_ped;
        }
        return mCategoryCode.contains("PROC_") ? R.drawable.ic_ext : R.drawable.detalle_cita_icon_generico;
    }
}
