/*
 * Each public method builds a GET URL from the base URL resource and the patient and visit codes,
 * then passes it to request with its tag. request stores the listener and the tag in the fields
 * shared with BaseHandler. When the reply arrives, didFinishLoading checks the status, the body
 * and "Resultado" in that order and switches on mTag to choose the callback. An instance holds one
 * listener and one tag, so it can track one request at a time: a second request overwrites both
 * before the first reply is read.
 */
package com.ellavia.handlers;

import android.content.Context;

import com.ellavia.R;
import com.ellavia.datamodel.Patient;
import com.ellavia.datamodel.PatientVisit;
import com.ellavia.datamodel.Professional;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handler for the patient's appointments: list, nearest free slot, booking, release, cancellation
 * and the call-centre request. Each request is tagged (301 to 306) and a failure reaches didFail
 * with that tag: the server's "Resultado", "-1" for an unreadable reply, "-2" for a non-200
 * status, "-3" when the request could not be made. With a null listener the reply is ignored.
 */
public class AppointmentHandler extends BaseHandler {

    public interface AppointmentHandlerListener extends BaseHandlerListener {
        void onReceiveAppoinments(List<PatientVisit> patientVisits);

        void onGetNearestAppointment(PatientVisit nearestAppointment);

        void onMadeAppointment();

        void onFreedAppointment();

        void onCancelAppointment();

        /** to: the number to call; body: "N" when the call centre is open. */
        void onCallCenterSentData(String to, String body);
    }

    /**
     * The keys read from every reply. A "Resultado" of "0" means success.
     */
    private static final String kResultKey = "Resultado";
    private static final String kCorrectResult = "0";
    private static final String kAppointmentsKey = "Citas";
    private static final String kAppointmentKey = "Cita";

    public AppointmentHandler(Context context) {
        super(context);
    }

    /**
     * Tag 301. CIAS, category and date are sent empty, and the community is fixed to "SACYL".
     * String.format inserts the values as they are, without URL encoding.
     */
    public void getAppointments(Patient patient, AppointmentHandlerListener listener) {
        request(301, String.format(mContext.getString(R.string.health_service_base_url) + "EllaViaMovil.svc/ConsultaCitasPendientes?CIP=%s&CIAS=%s&Cod_Categoria=%s&Fecha=%s&Cod_Centro=%s&Cod_Comunidad=%s",
                patient.getCip(), "", "", "", patient.getCenterCode(), "SACYL"), listener);
    }

    /**
     * Tag 302. The URL is the same as in cancelAppoiment; only the tag, and so the success
     * callback, differs.
     */
    public void freeAppointment(Patient patient, PatientVisit visit, AppointmentHandlerListener listener) {
        request(302, String.format(mContext.getString(R.string.health_service_base_url) + "EllaViaMovil.svc/LiberaCita?CIP=%s&Cod_Cita=%s&Cod_Centro=%s&Cod_Comunidad=%s",
                patient.getCip(), visit.getCode(), patient.getCenterCode(), "SACYL"), listener);
    }

    /**
     * Tag 303 books the visit's code. Observations and activity are sent empty.
     */
    public void makeAppointment(Patient patient, PatientVisit visit, AppointmentHandlerListener listener) {
        request(303, String.format(mContext.getString(R.string.health_service_base_url) + "EllaViaMovil.svc/CreaCita?CIP=%s&Cod_Cita=%s&Cod_Centro=%s&Cod_Comunidad=%s&Observaciones=%s&Actividad=%s",
                patient.getCip(), visit.getCode(), patient.getCenterCode(), "SACYL", "", ""), listener);
    }

    /** A booked appointment is cancelled by releasing it. */
    public void cancelAppoiment(Patient patient, PatientVisit visit, AppointmentHandlerListener listener) {
        // Tag 304, so a success reaches onCancelAppointment rather than onFreedAppointment.
        request(304, String.format(mContext.getString(R.string.health_service_base_url) + "EllaViaMovil.svc/LiberaCita?CIP=%s&Cod_Cita=%s&Cod_Centro=%s&Cod_Comunidad=%s",
                patient.getCip(), visit.getCode(), patient.getCenterCode(), "SACYL"), listener);
    }

    /** date: yyyyMMdd-HHmm, the first moment a slot may start. */
    public void getNearestAppointment(Patient patient, String date, Professional professional, AppointmentHandlerListener listener) {
        // Tag 305 asks for the first free slot for the professional's category and CIAS from date
        // on, with type "R". The reply's "Cita" becomes the visit given to
        // onGetNearestAppointment.
        request(305, String.format(mContext.getString(R.string.health_service_base_url) + "EllaViaMovil.svc/ConsultaPrimeraCitaDisponible?CIP=%s&Cod_Categoria=%s&CIAS=%s&TipoCita=%s&Fecha_Hora=%s&Cod_Centro=%s&Cod_Comunidad=%s&Observaciones=%s&Actividad=%s",
                patient.getCip(), professional.getCategoryCode(), professional.getCias(), "R", date, patient.getCenterCode(), "SACYL", "", ""), listener);
    }

    /**
     * Leaves the patient's phone with the call centre for the proposed slot. No address of the call
     * centre is known, so no request is made: the listener hears that it could not be made.
     */
    public void sendAppointmentInfoToCallCenter(Patient patient, PatientVisit visit, String phone, AppointmentHandlerListener listener) {
        // Fails at once with tag 306 and "-3", without checking the network. The listener is
        // dereferenced, so it must not be null.
        listener.didFail(306, "-3");
    }

    /**
     * Without a network, mListener and mTag keep their previous values and only the listener given
     * here hears noInternetConnection. A null listener hears nothing.
     */
    private void request(int tag, String url, AppointmentHandlerListener listener) {
        if (isInternetReachable()) {
            // Both fields are set before doGet, so that the reply is matched to this request.
            mListener = listener;
            mTag = tag;
            doGet(url);
        } else if (listener != null) {
            listener.noInternetConnection();
        }
    }

    @Override
    protected Object treatInputStreamResultInBackground(InputStream data) {
        return convertStreamToJson(data);
    }

    @Override
    protected void didFinishLoading(Object data, int statusCode) {
        // With no listener there is nobody to tell, so the reply is dropped.
        if (mListener == null) {
            return;
        }
        // The status is checked before the body, so a non-200 reply fails with "-2" even when its
        // body parsed.
        if (statusCode != 200) {
            mListener.didFail(mTag, "-2");
            return;
        }
        JSONObject jsonResult = (JSONObject) data;
        // convertStreamToJson gave null: the body was unreadable or not a JSON object.
        if (jsonResult == null) {
            mListener.didFail(mTag, "-1");
            return;
        }
        AppointmentHandlerListener listener = (AppointmentHandlerListener) mListener;
        String result = jsonResult.optString(kResultKey);
        // For the list, "111" and "99" mean no appointments.
        if (mTag == 301 && (result.equals("111") || result.equals("99"))) {
            listener.onReceiveAppoinments(new ArrayList<PatientVisit>());
            return;
        }
        // Any result other than "0" fails with the server's code. For example, "111" for tag 302
        // reaches didFail as "111", because only tag 301 treats it as an empty list.
        if (!result.equals(kCorrectResult)) {
            mListener.didFail(mTag, result);
            return;
        }
        // A missing "Citas", "Cita", "DDI" or "FueraHorario" throws JSONException, which is caught
        // below and fails with "-1".
        try {
            switch (mTag) {
                case 301:
                    listener.onReceiveAppoinments(deserializeVisits(jsonResult.getJSONArray(kAppointmentsKey)));
                    break;
                case 302:
                    listener.onFreedAppointment();
                    break;
                case 303:
                    listener.onMadeAppointment();
                    break;
                case 304:
                    listener.onCancelAppointment();
                    break;
                case 305:
                    PatientVisit visit = PatientVisit.patientVisitFromJsonObject(jsonResult.getJSONObject(kAppointmentKey));
                    // A slot that does not parse gives null and fails with "-1", like a missing
                    // key.
                    if (visit != null) {
                        listener.onGetNearestAppointment(visit);
                    } else {
                        mListener.didFail(mTag, "-1");
                    }
                    break;
                case 306:
                    listener.onCallCenterSentData(jsonResult.getString("DDI"), jsonResult.getString("FueraHorario"));
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            mListener.didFail(mTag, "-1");
        }
    }

    /** Entries that do not parse are dropped. */
    private List<PatientVisit> deserializeVisits(JSONArray jsonVisits) throws JSONException {
        List<PatientVisit> results = new ArrayList<>();
        for (int i = 0; i < jsonVisits.length(); i++) {
            // getJSONObject throws for an entry that is not an object, which aborts the whole list
            // and the caller reports "-1". Only object entries that fail to parse are dropped, so
            // three entries with one bad one reach the listener as two.
            PatientVisit visit = PatientVisit.patientVisitFromJsonObject(jsonVisits.getJSONObject(i));
            if (visit != null) {
                results.add(visit);
            }
        }
        return results;
    }

    @Override
    protected void didFailedLoading(String encodedData, int statusCode) {
        // The failure is reported under the tag of the request in progress.
        if (mListener != null) {
            mListener.didFail(mTag, "-3");
        }
    }
}
