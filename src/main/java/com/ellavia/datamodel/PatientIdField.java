package com.ellavia.datamodel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One field of the patient identification form (one entry of "Campos"): its id is the query
 * parameter the identification service takes, its name the label shown.
 */
public class PatientIdField {

    private String mFieldId;
    private String mFieldName;
    private String mFieldType;

    /**
     * Returns null when "Id_campo" or "Nombre_campo" is missing.
     */
    public static PatientIdField patientIdFieldFromJsonObject(JSONObject json) {
        PatientIdField field = new PatientIdField();
        try {
            field.mFieldId = json.getString("Id_campo");
            field.mFieldName = json.getString("Nombre_campo");
            field.mFieldType = json.optString("Tipo_campo");
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return field;
    }

    public String getFieldId() {
        return mFieldId;
    }

    public String getFieldName() {
        return mFieldName;
    }

    /** The field under the keys patientIdFieldFromJsonObject reads. */
    public String getJsonString() {
        JSONObject json = new JSONObject();
        try {
            json.put("Id_campo", mFieldId);
            json.put("Nombre_campo", mFieldName);
            json.put("Tipo_campo", mFieldType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
