/*
 * Represents a patient record read from a JSON object, which can be turned back into JSON, into a
 * list of named fields, or into single values looked up by key. fromJson fills every field, using
 * empty strings for most missing keys. toJsonString, toFieldList and getFieldValue all reuse the
 * same key names, so a string produced by toJsonString can be parsed again by fromJson.
 * getFullName and getDisplayName combine the name parts in two different orders for display.
 */
package app.health.model;

import es.fenmerio.mobile.sdk.auro.model.Field;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All properties are public and mutable, so callers may change them between parsing and output;
 * the formatting methods read them directly, without copying.
 */
public class PatientData {
    /**
     * Antiguo CIP del paciente.
     */
    public String antiguoCip;
    /**
     * CIP del paciente.
     */
    public String cip;
    /**
     * CIPA del paciente.
     */
    public String cipa;
    /**
     * Primer apellido del paciente.
     */
    public String lastName1;
    /**
     * Apellido2 del paciente.
     */
    public String lastName2;
    /**
     * CodigoCentro del paciente.
     */
    public String healthCenterCode;
    /**
     * Centro_Cita_Presencial del paciente.
     */
    public String presencialCenter;
    /**
     * Centro_Cita_Previa del paciente.
     */
    public String previaCenter;
    /**
     * Centro_Mod_Adm del paciente.
     */
    public String admCenter;
    /**
     * Código postal del paciente.
     */
    public String postalCode;
    /**
     * Fecha de nacimiento del paciente.
     */
    public String birthDate;
    /**
     * Localidad del paciente.
     */
    public String locality;
    /**
     * NASS del paciente.
     */
    public String nass;
    /**
     * NIF del paciente.
     */
    public String nif;
    /**
     * Nombre del paciente.
     */
    public String name;
    /**
     * Sexo del paciente.
     */
    public String sex;
    /**
     * Teléfono del paciente.
     */
    public String phone;
    /**
     * Tipo de paciente.
     */
    public String patientType;
    /**
     * Identifica si el paciente es mutualista.
     */
    public String isMutualist;
    /**
     * Campo de tipo String.
     */
    public String flu;
    /**
     * CodSNS del paciente.
     */
    public String snsCode;

    /**
     * Returns a raw list holding one Field per non-blank property, each built from the key given
     * twice, the literal Texto and the trimmed value. Blank values are dropped, so the list holds
     * anywhere from zero to twenty-one entries, and the patient argument must not be null.
     */
    public static ArrayList toFieldList(PatientData patient) {
        ArrayList fieldsList= new ArrayList();

        // Each check skips null and, because it trims first, also skips values made only of
        // spaces; for example a lastName1 of "  Ruiz " is added as "Ruiz", while "   " adds
        // nothing.
        if (patient.lastName1 != null && patient.lastName1.trim().length() > 0)
            fieldsList.add(new Field("Apellido1", "Apellido1", "Texto", patient.lastName1.trim()));
        if (patient.lastName2 != null && patient.lastName2.trim().length() > 0)
            fieldsList.add(new Field("Apellido2", "Apellido2", "Texto", patient.lastName2.trim()));
        // The list order follows these checks rather than the field declarations or the JSON key
        // order, so anything that reads entries by position depends on this sequence.
        if (patient.cip != null && patient.cip.trim().length() > 0) {
            fieldsList.add(new Field("CIP", "CIP", "Texto", patient.cip.trim()));
        }
        if (patient.cipa != null && patient.cipa.trim().length() > 0) {
            fieldsList.add(new Field("CIPA", "CIPA", "Texto", patient.cipa.trim()));
        }
        if (patient.antiguoCip != null && patient.antiguoCip.trim().length() > 0) {
            fieldsList.add(new Field("AntiguoCIP", "AntiguoCIP", "Texto", patient.antiguoCip.trim()));
        }
        if (patient.healthCenterCode != null && patient.healthCenterCode.trim().length() > 0) {
            fieldsList.add(new Field("CodigoCentro", "CodigoCentro", "Texto", patient.healthCenterCode.trim()));
        }
        if (patient.previaCenter != null && patient.previaCenter.trim().length() > 0) {
            fieldsList.add(new Field("Centro_Cita_Previa", "Centro_Cita_Previa", "Texto", patient.previaCenter.trim()));
        }
        if (patient.postalCode != null && patient.postalCode.trim().length() > 0) {
            fieldsList.add(new Field("CodigoPostal", "CodigoPostal", "Texto", patient.postalCode.trim()));
        }
        if (patient.birthDate != null && patient.birthDate.trim().length() > 0)
            fieldsList.add(new Field("FechaNacimiento", "FechaNacimiento", "Texto", patient.birthDate.trim()));
        if (patient.locality != null && patient.locality.trim().length() > 0)
            fieldsList.add(new Field("Localidad", "Localidad", "Texto", patient.locality.trim()));
        if (patient.nass != null && patient.nass.trim().length() > 0)
            fieldsList.add(new Field("Nass", "Nass", "Texto", patient.nass.trim()));
        if (patient.nif != null && patient.nif.trim().length() > 0)
            fieldsList.add(new Field("Nif", "Nif", "Texto", patient.nif.trim()));
        if (patient.name != null && patient.name.trim().length() > 0)
            fieldsList.add(new Field("Nombre", "Nombre", "Texto", patient.name.trim()));
        if (patient.sex != null && patient.sex.trim().length() > 0)
            fieldsList.add(new Field("Sexo", "Sexo", "Texto", patient.sex.trim()));
        if (patient.phone != null && patient.phone.trim().length() > 0)
            fieldsList.add(new Field("Telefono", "Telefono", "Texto", patient.phone.trim()));
        if (patient.admCenter != null && patient.admCenter.trim().length() > 0)
            fieldsList.add(new Field("Centro_Mod_Adm", "Centro_Mod_Adm", "Texto", patient.admCenter.trim()));
        if (patient.presencialCenter != null && patient.presencialCenter.trim().length() > 0)
            fieldsList.add(new Field("Centro_Cita_Presencial", "Centro_Cita_Presencial", "Texto", patient.presencialCenter.trim()));
        if (patient.patientType != null && patient.patientType.trim().length() > 0)
            fieldsList.add(new Field("TipoPaciente", "TipoPaciente", "Texto", patient.patientType.trim()));
        if (patient.isMutualist != null && patient.isMutualist.trim().length() > 0)
            fieldsList.add(new Field("esMutualista", "esMutualista", "Texto", patient.isMutualist.trim()));
        if (patient.flu != null && patient.flu.trim().length() > 0)
            fieldsList.add(new Field("Gripe", "Gripe", "Texto", patient.flu.trim()));
        if (patient.snsCode != null && patient.snsCode.trim().length() > 0)
            fieldsList.add(new Field("CodSNS", "CodSNS", "Texto", patient.snsCode.trim()));

        // An empty list, not null, comes back when every property is null or blank.
        return fieldsList;
    }

    /**
     * Puts the surnames first and the given name after a comma; Garcia, Lopez and Ana give "Garcia
     * Lopez, Ana", and only Ana gives "Ana" with no leading separator.
     */
    public String getFullName() {
        String completeName = "";
        if (lastName1 != null) {
            completeName += lastName1;
        }
        // A separator is added only when something is already written, which keeps the result free
        // of leading spaces or commas; values are not trimmed, so a part made only of spaces still
        // counts as present.
        if (lastName2 != null && lastName2.length() > 0) {
            if (completeName.length() > 0) {
                completeName += " ";
            }
            completeName += lastName2;
        }
        if (name != null && name.length() > 0) {
            if (completeName.length() > 0) {
                completeName += ", ";
            }
            completeName += name;
        }
        return completeName;
    }

    /**
     * Puts the given name first and then both surnames, joined by single spaces; Ana, Garcia and
     * Lopez give "Ana Garcia Lopez", and all parts empty give an empty string.
     */
    public String getDisplayName() {
        String displayName = "";
        if (name != null) {
            displayName += name;
        }
        // Unlike getFullName, which places the given name last after a comma, this keeps it first
        // and needs no punctuation.
        if (lastName1 != null && lastName1.length() > 0) {
            if (displayName.length() > 0) {
                displayName += " ";
            }
            displayName += lastName1;
        }
        if (lastName2 != null && lastName2.length() > 0) {
            if (displayName.length() > 0) {
                displayName += " ";
            }
            displayName += lastName2;
        }
        return displayName;
    }

    /**
     * Plain accessor; the value is whatever fromJson or a caller stored, untrimmed.
     */
    public String getCip() {
        return cip;
    }

    /**
     * Parses a patient from JSON; the CIP key is required, and when it is missing getString
     * throws, so the whole call returns null.
     */
    public static PatientData fromJson(JSONObject json) {
        PatientData obj = new PatientData();

        try {


            // AntiguoCIP and, below, CIPA fall back to the CIP value when absent, so after a
            // successful parse all three identifiers hold text; for example an object with only
            // CIP set to X gives X in each.
            if (json.has("AntiguoCIP")) {
                obj.antiguoCip = json.getString("AntiguoCIP");
            } else {
                obj.antiguoCip = json.getString("CIP");
            }

            // Whichever branch ran above, this read makes CIP mandatory.
            obj.cip = json.getString("CIP");

            if (json.has("CIPA")) {
                obj.cipa = json.getString("CIPA");
            } else {
                obj.cipa = json.getString("CIP");
            }

            // Apellido1, Apellido2, Centro_Mod_Adm, Nif and Nombre also treat the literal text
            // null, in any letter case, as absent and store an empty string; the other keys keep
            // such text as it is.
            if (json.has("Apellido1") && !json.getString("Apellido1").equalsIgnoreCase("null")) {
                obj.lastName1 = json.getString("Apellido1");
            } else {
                obj.lastName1 = "";
            }

            if (json.has("Apellido2") && !json.getString("Apellido2").equalsIgnoreCase("null")) {
                obj.lastName2 =  json.getString("Apellido2");
            } else {
                obj.lastName2 = "";
            }

            // Every optional key that is missing becomes an empty string, so a returned object has
            // no null fields.
            if (json.has("CodigoCentro")) {
                obj.healthCenterCode = json.getString("CodigoCentro");
            } else {
                obj.healthCenterCode = "";
            }

            if (json.has("Centro_Cita_Presencial")) {
                obj.presencialCenter = json.getString("Centro_Cita_Presencial");
            } else {
                obj.presencialCenter = "";
            }

            if (json.has("Centro_Cita_Previa")) {
                obj.previaCenter = json.getString("Centro_Cita_Previa");
            } else {
                obj.previaCenter = "";
            }

            if (json.has("Centro_Mod_Adm") && !json.getString("Centro_Mod_Adm").equalsIgnoreCase("null")) {
                obj.admCenter = json.getString("Centro_Mod_Adm");
            } else {
                obj.admCenter = "";
            }

            if (json.has("CodigoPostal")) {
                obj.postalCode = json.getString("CodigoPostal");
            } else {
                obj.postalCode = "";
            }

            if (json.has("FechaNacimiento")) {
                obj.birthDate = json.getString("FechaNacimiento");
            } else {
                obj.birthDate = "";
            }

            if (json.has("Localidad")) {
                obj.locality = json.getString("Localidad");
            } else {
                obj.locality = "";
            }

            if (json.has("Nass")) {
                obj.nass = json.getString("Nass");
            } else {
                obj.nass = "";
            }

            if (json.has("Nif") && !json.getString("Nif").equalsIgnoreCase("null")) {
                obj.nif = json.getString("Nif");
            } else {
                obj.nif = "";
            }

            if (json.has("Nombre") && !json.getString("Nombre").equalsIgnoreCase("null")) {
                obj.name = json.getString("Nombre");
            } else {
                obj.name = "";
            }

            // Sexo, Telefono and the remaining keys are copied verbatim, with no trimming and no
            // check for the text null.
            if (json.has("Sexo")) {
                obj.sex = json.getString("Sexo");
            } else {
                obj.sex = "";
            }

            if (json.has("Telefono")) {
                obj.phone = json.getString("Telefono");
            } else {
                obj.phone = "";
            }

            if (json.has("TipoPaciente")) {
                obj.patientType = json.getString("TipoPaciente");
            } else {
                obj.patientType = "";
            }

            if (json.has("esMutualista")) {
                obj.isMutualist = json.getString("esMutualista");
            } else {
                obj.isMutualist = "";
            }

            if (json.has("Gripe")) {
                obj.flu = json.getString("Gripe");
            } else {
                obj.flu = "";
            }

            if (json.has("CodSNS")) {
                obj.snsCode = json.getString("CodSNS");
            } else {
                obj.snsCode = "";
            }

        } catch (JSONException e) {
            // Any JSONException, including a missing CIP, discards the partly filled object and
            // returns null, so callers must check the result.
            e.printStackTrace();
            return null;
        }

        return obj;
    }

    /**
     * Serialises all twenty-one properties under the same keys that fromJson reads; a field that
     * is null is left out, because JSONObject.put removes the key for a null value.
     */
    public String toJsonString() {
        JSONObject jsonObj = new JSONObject();
        String json = null;

        try {
            // Values are written as stored and untrimmed, unlike in toFieldList.
            jsonObj.put("AntiguoCIP", antiguoCip);
            jsonObj.put("CIP", cip);
            jsonObj.put("CIPA", cipa);
            jsonObj.put("Apellido1", lastName1);
            jsonObj.put("Apellido2", lastName2);
            jsonObj.put("Centro_Cita_Presencial", presencialCenter);
            jsonObj.put("CodigoCentro", healthCenterCode);
            jsonObj.put("Centro_Cita_Previa", previaCenter);
            jsonObj.put("Centro_Mod_Adm", admCenter);
            jsonObj.put("CodigoPostal", postalCode);
            jsonObj.put("FechaNacimiento", birthDate);
            jsonObj.put("Localidad", locality);
            jsonObj.put("Nass", nass);
            jsonObj.put("Nif", nif);
            jsonObj.put("Nombre", name);
            jsonObj.put("Sexo", sex);
            jsonObj.put("Telefono", phone);
            jsonObj.put("TipoPaciente", patientType);
            jsonObj.put("esMutualista", isMutualist);
            jsonObj.put("Gripe", flu);
            jsonObj.put("CodSNS", snsCode);

            // Conversion happens only after every key is set, so a failure in any put skips it and
            // the method returns null instead of a partial string.
            json = jsonObj.toString();

        } catch (JSONException e) {

            e.printStackTrace();
        }
        return json;
    }

    /**
     * Looks up one property by the same key used in the JSON and in toFieldList. An unknown key
     * yields an empty string, and a known key returns the stored value untrimmed and possibly
     * null. A null fieldName throws NullPointerException.
     */
    public String getFieldValue(String fieldName) {

        // Keys are matched case-sensitively, so "cip" falls through to the empty-string result.
        if (fieldName.equals("CIP"))
            return cip;
        else if (fieldName.equals("AntiguoCIP"))
            return antiguoCip;
        else if (fieldName.equals("CIPA"))
            return cipa;
        else if (fieldName.equals("Apellido1"))
            return lastName1;
        else if (fieldName.equals("Apellido2"))
            return lastName2;
        else if (fieldName.equals("CodigoPostal"))
            return postalCode;
        else if (fieldName.equals("FechaNacimiento"))
            return birthDate;
        else if (fieldName.equals("Localidad"))
            return locality;
        else if (fieldName.equals("Nif"))
            return nif;
        else if (fieldName.equals("CodigoCentro"))
            return healthCenterCode;
        else if (fieldName.equals("Centro_Cita_Previa"))
            return previaCenter;
        else if (fieldName.equals("Centro_Mod_Adm"))
            return admCenter;
        else if (fieldName.equals("Nass"))
            return nass;
        else if (fieldName.equals("Nombre"))
            return name;
        else if (fieldName.equals("Sexo"))
            return sex;
        else if (fieldName.equals("Telefono"))
            return phone;
        else if (fieldName.equals("Centro_Cita_Presencial"))
            return presencialCenter;
        else if (fieldName.equals("TipoPaciente"))
            return patientType;
        else if (fieldName.equals("esMutualista"))
            return isMutualist;
        else if (fieldName.equals("Gripe"))
            return flu;
        else if (fieldName.equals("CodSNS"))
            return snsCode;
        else return "";
    }



}
