/*
 * Queries the professionals available to a patient and delivers them to a ProfessionalsCallback.
 * requestProfessionals checks connectivity, records the listener, request code 501 and url, sets
 * loading and sends a GET. onResult or onError clears loading. onResult turns the "Profesionales"
 * array into Professional objects when "Resultado" is "0". Null bodies and non-200 statuses go
 * through handleError, which re-sends the stored url once before reporting.
 */
package api;

import android.content.Context;

import com.ellavia.R;
import android.util.Log;

import app.health.model.PatientData;
import app.health.model.Professional;

import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ProfessionalHandler extends api.ApiRequest {
    public String url;
    public int cont = 0;
    /**
     * During the single retry loading is already false, since onResult clears it before
     * handleError re-sends.
     */
    public boolean loading;

    public interface ProfessionalsCallback extends Callback {
        void onProfessionalsLoaded(ArrayList<Professional> arrayList);
    }

    public ProfessionalHandler(Context context) {
        super(context);
    }

    @Override
    public final void onError(String str) {
        this.loading = false;
        Log.e("ProfessionalHandler", str);
        this.listener.onFailure(this.requestCode, "-3", null);
    }

    @Override
    public final Object parse(InputStream inputStream) {
        return ApiRequest.parseJson(inputStream);
    }

    @Override
    public final void onResult(int statusCode, Object result) {
        // Cleared first so every outcome below, including a retry, leaves the flag false.
        this.loading = false;
        if (statusCode == 200) {
            JSONObject jSONObject = (JSONObject) result;
            try {
                if (jSONObject == null || !jSONObject.getString("Resultado").equals("0")) {
                    if (jSONObject == null) {
                        handleError(this.requestCode, "-1", null);
                    } else {
                        this.listener.onFailure(this.requestCode, jSONObject.getString("Resultado"), jSONObject.getString("Mensaje"));
                    }
                    return;
                }
                this.cont = 0;
                ArrayList<Professional> profesionales = new ArrayList();
                try {
                    JSONArray profesionalesJsonArr = jSONObject.getJSONArray("Profesionales");
                    // An element that is not a JSON object stops the loop through the catch below,
                    // and the professionals read before it are kept.
                    for (int i = 0; i < profesionalesJsonArr.length(); i++) {
                        profesionales.add(Professional.fromJson(profesionalesJsonArr.getJSONObject(i)));
                    }
                } catch (JSONException jsonEx) {
                    jsonEx.printStackTrace();
                }
                ((ProfessionalsCallback) this.listener).onProfessionalsLoaded(profesionales);
            } catch (Exception e) {
                e.printStackTrace();
                // JSON errors on "Resultado" or "Mensaje", and a listener that is not a
                // ProfessionalsCallback, end as "-1" with no retry.
                this.listener.onFailure(this.requestCode, "-1", null);
            }
        } else {
            handleError(this.requestCode, "-2", null);
        }
    }

    public final void requestProfessionals(PatientData patient, ProfessionalsCallback callback) {
        if (isOnline()) {
            this.listener = callback;
            this.requestCode = 501;
            this.loading = true;
            // The three %s slots take the patient's cip, healthCenterCode and a fixed community
            // code, in that order.
            this.url = String.format(context.getString(R.string.health_service_base_url) + "EllaViaMovil.svc/ConsultaProfesionales?CIP=%s&Cod_Centro=%s&Cod_Comunidad=%s", patient.cip, patient.healthCenterCode, "SACYL");
            executeGet(this.url);
            return;
        }
        // Offline, nothing is stored or sent and loading stays unchanged. The callback passed in
        // is told, not the previous listener.
        callback.onNoNetwork();
    }

    /**
     * True from requestProfessionals until its reply (or error) arrives.
     */
    public final boolean isLoading() {
        return loading;
    }

    public final void handleError(int requestCode, String error, String errorMsg) {
        Callback callback;
        String str3 = this.url;
        // Trace: with cont 0 the failure re-sends and sets cont to 1. A second failure reports
        // with a null message and resets cont to 0.
        if (str3 == null || this.cont >= 1) {
            this.cont = 0;
            callback = this.listener;
            callback.onFailure(requestCode, error, null);
            return;
        }
        // Retry once with the last URL before reporting the failure
        if (str3.length() > 0) {
            executeGet(this.url);
        }
        this.cont++;
    }
}
