package com.ellavia.datamodel;

import org.json.JSONObject;

/**
 * A patient as the identification service returns it (one entry of "Pacientes"). The record is
 * kept as received, so it is cached and read back under the same keys.
 */
public class Patient {

    private final JSONObject mJson;

    private Patient(JSONObject json) {
        mJson = json;
    }

    /**
     * Returns null when the record has no CIP, the key the cache stores it under.
     */
    public static Patient patientFromJsonObject(JSONObject json) {
        if (json == null || !json.has("CIP")) {
            return null;
        }
        return new Patient(json);
    }

    /**
     * The value of an identification field, by the field's id ("" when the record lacks it).
     */
    public String getValueForField(String fieldId) {
        return mJson.optString(fieldId);
    }

    public String getCip() {
        return mJson.optString("CIP");
    }

    public String getCenterCode() {
        return mJson.optString("CodigoCentro");
    }

    /** yyyyMMdd */
    public String getBirthDate() {
        return mJson.optString("FechaNacimiento");
    }

    /** "0" when the patient's centre takes appointments from the app. */
    public String getEnabledCenter() {
        return mJson.optString("Centro_Cita_Previa");
    }

    /** "Apellido1 Apellido2, Nombre" */
    public String getFullName() {
        String surnames = (mJson.optString("Apellido1") + " " + mJson.optString("Apellido2")).trim();
        String name = mJson.optString("Nombre");
        return surnames.length() > 0 && name.length() > 0 ? surnames + ", " + name : surnames + name;
    }

    /** "Nombre Apellido1 Apellido2" */
    public String getNameAndSurnames() {
        return (mJson.optString("Nombre") + " " + mJson.optString("Apellido1") + " "
                + mJson.optString("Apellido2")).trim().replaceAll(" +", " ");
    }

    public String getJsonString() {
        return mJson.toString();
    }
}
