/*
 * Fetches a patient list over the network and also reads patients and form fields saved in
 * SharedPreferences. onResult turns a "Pacientes" array into PatientData entries for a
 * PatientsCallback when "Resultado" is "0", and sends other results to onFailure. Null bodies and
 * non-200 statuses go to handleError, which re-sends the last url once using the cont counter. The
 * two static readers need only a Context and do not touch the request state.
 */
package api;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import app.health.model.FormField;
import app.health.model.PatientData;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PatientListHandler extends api.ApiRequest {
    public String url;
    public int cont = 0;

    public PatientListHandler(FragmentActivity parent) {
        super(parent);
    }

    @Override
    public final void onError(String errorMessage) {
        // Reports "-3" without logging or retrying; errorMessage is discarded.
        this.listener.onFailure(this.requestCode, "-3", null);
    }

    @Override
    public final Object parse(InputStream inputStream) {
        return ApiRequest.parseJson(inputStream);
    }

    @Override
    public final void onResult(int statusCode, Object result) {
        if (statusCode == 200) {
            JSONObject resFull = (JSONObject) result;
            try {
                if (resFull != null && resFull.getString("Resultado").equals("0")) {
                    this.cont = 0;

                    ArrayList<PatientData> patients = new ArrayList<>();
                    try {
                        // A missing "Pacientes" key is caught below, and the listener still gets
                        // an empty list. Entries for which PatientData.fromJson returns null are
                        // left out.
                        JSONArray patientsJson = resFull.getJSONArray("Pacientes");
                        for (int i = 0; i < patientsJson.length(); i++) {
                            PatientData patient = PatientData.fromJson(patientsJson.getJSONObject(i));
                            if (patient != null) {
                                patients.add(patient);
                            }
                        }
                    } catch (JSONException jsonEx) {
                        jsonEx.printStackTrace();
                    }

                    ((PatientsCallback) this.listener).onPatientsLoaded(patients);
                } else if (resFull == null) {
                    handleError(this.requestCode, "-1", null);
                } else {
                    this.listener.onFailure(this.requestCode, resFull.getString("Resultado"), resFull.getString("Mensaje"));
                }
            } catch (Exception e) {
                // Exceptions are only printed; the listener hears nothing for this response.
                e.printStackTrace();
            }
        } else {
            handleError(this.requestCode, "-2", null);
        }
    }

    public final void handleError(int requestCode, String error, String errorMsg) {
        // Trace: with cont 0 and url set, the failure re-sends and sets cont to 1. The next
        // failure reports with a null message and resets cont to 0.
        if (this.url == null || this.cont >= 1) {
            this.cont = 0;
            this.listener.onFailure(requestCode, error, null);
            return;
        }
        // Retry once with the last URL before reporting the failure
        if (this.url.length() > 0) {
            executeGet(this.url);
        }
        this.cont++;
    }

    /**
     * Treats every entry in the "PatientPrefs" file as one patient stored as a JSON string, so
     * each value must be a String; any other type makes the cast throw ClassCastException, which
     * is not caught. Values are copied out first, then parsed, and entries that fail to parse or
     * give null are skipped.
     */
    public static ArrayList<PatientData> getSavedPatients(Context context) {
        ArrayList<PatientData> patients = new ArrayList();
        ArrayList<String> temp = new ArrayList();
        for (Map.Entry<String, ?> entry : context.getSharedPreferences("PatientPrefs", Context.MODE_PRIVATE).getAll().entrySet()) {
            temp.add((String) entry.getValue());
        }
        for (String patientJsonStr : temp) {
            try {
                PatientData patient = PatientData.fromJson(new JSONObject(patientJsonStr));
                if (patient != null) {
                    patients.add(patient);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return patients;
    }

    /**
     * Reads a JSON document stored under "Campos" in "SharedPrefs", whose own "Campos" array holds
     * the fields. A missing preference or an unparsable document gives an empty list. An element
     * lacking "Nombre_campo", "Tipo_campo" or "Id_campo" is dropped whole, so no partly filled
     * FormField is returned. A non-object element stops the loop, and the fields read so far are
     * kept.
     */
    public static ArrayList<FormField> getSavedFields(Context context) {
        ArrayList<FormField> fields = new ArrayList();
        String json = context.getSharedPreferences("SharedPrefs", Context.MODE_PRIVATE).getString("Campos", null);
        if (json != null) {
            try {
                JSONArray savedFieldJson = new JSONObject(json).getJSONArray("Campos");
                for (int i = 0; i < savedFieldJson.length(); i++) {
                    JSONObject fieldJson = savedFieldJson.getJSONObject(i);
                    FormField field = new FormField();
                    try {
                        field.name = fieldJson.getString("Nombre_campo");
                        field.type = fieldJson.getString("Tipo_campo");
                        field.id = fieldJson.getString("Id_campo");
                    } catch (JSONException jsonEx) {
                        jsonEx.printStackTrace();
                        field = null;
                    }
                    if (field != null) {
                        fields.add(field);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return fields;
    }

    public interface PatientsCallback extends Callback {
        void onPatientsLoaded(ArrayList<PatientData> patients);
    }
}
