package com.ellavia.datamodel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An appointment as the appointment services return it (one entry of "Citas", or the "Cita" of
 * a proposed slot).
 */
public class PatientVisit {

    private String mCode;
    private String mTypeOfVisit;
    private String mLocation;
    private String mLocationCode;
    private String mRoom;
    private String mPlace;
    private Date mDate;
    private Professional mDoctor;

    /**
     * Returns null when a key other than the optional "LugarCita" is missing, when "Fecha_Hora"
     * is not yyyyMMdd-HHmm, or when the professional does not parse.
     */
    public static PatientVisit patientVisitFromJsonObject(JSONObject json) {
        PatientVisit visit = new PatientVisit();
        try {
            visit.mCode = json.getString("Cod_Cita");
            visit.mTypeOfVisit = json.getString("TipoCita");
            visit.mLocation = json.getString("Ubicacion");
            visit.mLocationCode = json.getString("Cod_Ubicacion");
            visit.mRoom = json.getString("Sala");
            visit.mPlace = json.optString("LugarCita");
            visit.mDate = new SimpleDateFormat("yyyyMMdd'-'HHmm", new Locale("es", "ES")).parse(json.getString("Fecha_Hora"));
            visit.mDoctor = Professional.professionalFromJsonObject(json.getJSONObject("Profesional"));
        } catch (JSONException | ParseException e) {
            e.printStackTrace();
            return null;
        }
        return visit.mDoctor != null ? visit : null;
    }

    public String getCode() {
        return mCode;
    }

    public Professional getDoctor() {
        return mDoctor;
    }

    public Date getDate() {
        return mDate;
    }

    /** For example "lunes, 03 de marzo de 2025". */
    public String getFormattedDate() {
        return new SimpleDateFormat("EEEE',' dd 'de' MMMM 'de' yyyy", new Locale("es", "ES")).format(mDate);
    }

    /** HH:mm */
    public String getFormattedHour() {
        return new SimpleDateFormat("HH':'mm", new Locale("es", "ES")).format(mDate);
    }

    public String getLocation() {
        return mLocation;
    }

    public String getLocationCode() {
        return mLocationCode;
    }

    public String getRoom() {
        return mRoom;
    }

    /** Where the visit takes place ("LugarCita"), "" when not given. */
    public String getAppointmentType() {
        return mPlace;
    }

    /** "TipoCita", for example "DEMANDA". */
    public String getTypeOfVisit() {
        return mTypeOfVisit;
    }
}
