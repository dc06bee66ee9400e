/*
 * Fetches the patient identification field definitions from the health service and hands them to a
 * FieldsHandlerListener. getFields stores the listener, tags the request and issues a GET to a URL
 * kept in savedUrl. The response stream is turned into JSON, and didFinishLoading then either
 * deserializes it, retries once through repeatCall, or reports a failure code. errorCount is
 * shared by didFinishLoading and repeatCall and limits the retries of the same URL to one.
 */
package com.ellavia.handlers;

import android.content.Context;
import android.util.Log;

import com.ellavia.R;
import com.ellavia.datamodel.PatientIdField;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FieldsHandler extends BaseHandler {

    public interface FieldsHandlerListener extends BaseHandlerListener {
        void didReceiveFields(List<PatientIdField> list);
    }

    private static final String kFieldsKey = "Campos";
    private static final String kResultKey = "Resultado";
    private static final String kCorrectResult = "0";
    private String savedUrl;

    private int errorCount = 0;

    public FieldsHandler(Context context) {
        super(context);
    }

    public void getFields(FieldsHandlerListener listener) {
        mListener = listener;

        mTag = 101;
        // The base URL comes from a string resource, and savedUrl is kept so that repeatCall can
        // reissue exactly the same request.
        savedUrl = String.format(mContext.getString(R.string.health_service_base_url) + "EllaViaMovil.svc/ConsultaCamposIdentificacionPaciente?Cod_Comunidad=%s", "SACYL");
        doGet(savedUrl);
    }

    /**
     * Entries that the factory turns into null are dropped. If the Campos array is missing or
     * malformed, the listener still receives whatever was collected, possibly an empty list.
     */
    private void deserializeFields(JSONObject jsonObject) {
        List<PatientIdField> results = new ArrayList<>();

        try {
            JSONArray fields = jsonObject.getJSONArray(kFieldsKey);
            for (int i = 0; i < fields.length(); i++) {

                PatientIdField patientIdField =
                        PatientIdField.patientIdFieldFromJsonObject(fields.getJSONObject(i));

                if (patientIdField != null) {
                    results.add(patientIdField);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ((FieldsHandlerListener) mListener).didReceiveFields(results);
    }

    @Override
    protected Object treatInputStreamResultInBackground(InputStream data) {
        return convertStreamToJson(data);
    }

    @Override
    protected void didFinishLoading(Object data, int statusCode) {
        // Only a 200 status with Resultado equal to "0" counts as success. A missing Resultado
        // yields an empty string and so a failure, and any non-null result other than "0" goes to
        // didFail unchanged, without a retry.
        if (statusCode == 200) {

            JSONObject jsonResult = (JSONObject) data;

            try {
                if ((jsonResult != null)
                        && jsonResult.optString(kResultKey).equals(kCorrectResult)) {
                    deserializeFields(jsonResult);
                    errorCount = 0;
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
            // A non-200 status is retried once and then fails with "-2".
            repeatCall(mTag, "-2");
        }
    }

    /**
     * Allows one retry per failure run. The first call (errorCount 0) repeats the GET and sets
     * errorCount to 1, and the next call resets it to 0 and reports errorCode.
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
        Log.e("FieldsHandler", encodedData);
        // Transport failures are logged and reported at once as "-3", without a retry.
        mListener.didFail(mTag, "-3"); //Error de conexión
    }
}
