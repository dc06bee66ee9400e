/*
 * Fetches the professionals available to a patient at the patient's medical center and passes them
 * to a ProfessionalHandlerListener. getProfessionals builds the query from the patient's CIP and
 * center code, keeps it in savedUrl, and issues a GET only when connectivity is reported.
 * didFinishLoading then deserializes the Profesionales array when Resultado is "0" and reports any
 * other result through didFail. It retries once via repeatCall on null bodies or non-200 statuses,
 * tracking the attempts in errorCount.
 */
package com.ellavia.handlers;

import android.content.Context;
import android.util.Log;

import com.ellavia.R;
import com.ellavia.datamodel.Patient;
import com.ellavia.datamodel.Professional;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handler in charge of retrieving Professional Lists
 * from a patient and a Medical Center Code.
 */

public class ProfessionalHandler extends BaseHandler {

    public interface ProfessionalHandlerListener extends BaseHandlerListener {
        void didReceiveProfessionals(List<Professional> professionals);
    }

    private static final String kProfessionalsKey = "Profesionales";
    private static final String kResultKey = "Resultado";
    private static final String kCorrectResult = "0";
    private String savedUrl;

    private int errorCount = 0;

    public ProfessionalHandler(Context context) {
        super(context);
    }

    public void getProfessionals(Patient patient, ProfessionalHandlerListener listener) {
        if (isInternetReachable()) {
            mListener = listener;
            mTag = 501;
            // The CIP and center code are inserted without URL encoding, so they are sent exactly
            // as they are stored on the patient.
            savedUrl = String.format(mContext.getString(R.string.health_service_base_url) + "EllaViaMovil.svc/ConsultaProfesionales?CIP=%s&Cod_Centro=%s&Cod_Comunidad=%s", patient.getCip(), patient.getCenterCode(),
                    "SACYL");
            doGet(savedUrl);
        } else {
            // The listener must be non-null here, because noInternetConnection is called on it
            // directly.
            listener.noInternetConnection();
        }
    }

    /**
     * Skips entries that the factory maps to null. A missing or malformed array still ends in
     * didReceiveProfessionals with what was gathered, possibly nothing.
     */
    private void deserializeProfessionals(JSONObject jsonObject) {
        List<Professional> results = new ArrayList<>();

        try {
            JSONArray jsonProfessionals = jsonObject.getJSONArray(kProfessionalsKey);
            for (int i = 0; i < jsonProfessionals.length(); i++) {
                Professional professional =
                        Professional.professionalFromJsonObject(jsonProfessionals.getJSONObject(i));

                if (professional != null) {
                    results.add(professional);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ((ProfessionalHandlerListener) mListener).didReceiveProfessionals(results);
    }

    @Override
    protected Object treatInputStreamResultInBackground(InputStream data) {
        return convertStreamToJson(data);
    }

    @Override
    protected void didFinishLoading(Object data, int statusCode) {
        if (statusCode == 200) {

            JSONObject jsonResult = (JSONObject) data;

            try {
                // A missing Resultado reads as an empty string and is reported through didFail
                // like any other non-"0" result.
                if ((jsonResult != null)
                        && jsonResult.optString(kResultKey).equals(kCorrectResult)) {
                    errorCount = 0;
                    deserializeProfessionals(jsonResult);
                } else {
                    if (jsonResult == null) {
                        //Se ha podido conectar pero la respuesta es nula
                        repeatCall(mTag, "-1");
                    } else {
                        String serverErrorResult = jsonResult.optString(kResultKey);
                        mListener.didFail(mTag, serverErrorResult);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Non-200 statuses get one more attempt before failing with "-2".
            repeatCall(mTag, "-2");
        }
    }

    /**
     * The first failure (errorCount 0) reissues the saved GET and sets errorCount to 1. The next
     * failure resets it to 0 and calls didFail with errorCode.
     */
    private void repeatCall(int tag, String errorCode) {

        if (savedUrl != null) {
            if (errorCount < 1) {
                if (savedUrl.length() > 0) {
                    doGet(savedUrl);
                }
                errorCount++;
            } else {
                errorCount = 0;
                mListener.didFail(tag, errorCode);
            }
        } else {
            errorCount = 0;
            mListener.didFail(tag, errorCode);
        }
    }

    @Override
    protected void didFailedLoading(String encodedData, int statusCode) {
        Log.e("ProfessionalHandler", encodedData);
        // Connection failures are logged and reported as "-3" without retrying.
        mListener.didFail(mTag, "-3"); //Error de conexión
    }
}
