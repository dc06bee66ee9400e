/*
 * Looks up a single medical center by code, or searches centers by name, against the health
 * service, and delivers the results to a MedicalCenterHandlerListener. Both entry points check
 * connectivity first and otherwise call noInternetConnection. They then store the listener, a
 * request tag and the URL in savedUrl before issuing a GET. didFinishLoading branches on mTag, 401
 * for the code lookup and 402 for the name search, so a second call made before the first
 * completes overwrites the listener, tag and savedUrl that the first response will be handled
 * with. Failed responses go through repeatCall, which retries the saved URL once using errorCount.
 */
package com.ellavia.handlers;

import android.content.Context;

import com.ellavia.R;
import com.ellavia.datamodel.MedicalCenter;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handler in charge of retrieving Medical Center information
 * from a code and of searching Medical Centers by name.
 */

public class MedicalCenterHandler extends BaseHandler {

    public interface MedicalCenterHandlerListener extends BaseHandlerListener {
        void didReceiveMedicalCenter(MedicalCenter medicalCenter);

        void didReceiveMedicalCenters(List<MedicalCenter> list);
    }

    public static final String kCentersKey = "Centros";
    public static final String kResultKey = "Resultado";
    public static final String kCorrectResult = "0";
    public static final String kNoResults = "111";
    private String savedUrl;

    private int errorCount = 0;

    public MedicalCenterHandler(Context context) {
        super(context);
    }

    public void getMedicalCenterInfo(String code, MedicalCenterHandlerListener listener) {
        if (isInternetReachable()) {
            mListener = listener;
            // Tag 401 makes didFinishLoading parse the whole response as one center instead of a
            // list.
            mTag = 401;
            savedUrl = String.format(mContext.getString(R.string.health_service_base_url) + "EllaViaMovil.svc/ConsultaInformacionCentro?Cod_Centro=%s&Cod_Comunidad=%s", code, "SACYL");

            doGet(savedUrl);
        } else {
            if (listener != null) {
                listener.noInternetConnection();
            }
        }
    }

    public void searchMedicalCenters(String name, MedicalCenterHandlerListener listener) {
        if (isInternetReachable()) {
            mListener = listener;
            mTag = 402;
            savedUrl = String.format(mContext.getString(R.string.health_service_base_url) + "EllaViaMovil.svc/ConsultaNumeroUrgencias?Nombre_Centro=%s&Cod_Comunidad=%s",
                    URLEncoder.encode(name.toUpperCase(Locale.getDefault())), "SACYL");
            doGet(savedUrl);
        } else {
            if (listener != null) {
                listener.noInternetConnection();
            }
        }
    }

    /**
     * Builds the list from the Centros array and skips entries that the factory maps to null. A
     * missing or malformed array still ends in a didReceiveMedicalCenters call with the entries
     * gathered so far.
     */
    private void deserializeCenters(JSONObject jsonObject) {
        List<MedicalCenter> results = new ArrayList<>();

        try {
            JSONArray fields = jsonObject.getJSONArray(kCentersKey);
            for (int i = 0; i < fields.length(); i++) {
                MedicalCenter medicalCenter =
                        MedicalCenter.medicalCenterFromJsonObject(fields.getJSONObject(i));

                if (medicalCenter != null) {
                    results.add(medicalCenter);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ((MedicalCenterHandlerListener) mListener).didReceiveMedicalCenters(results);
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
                if ((jsonResult != null) && jsonResult.optString(kResultKey).equals(kCorrectResult)) {
                    // For a code lookup, the response object itself carries the center fields, so
                    // it is parsed directly rather than through the Centros array.
                    if (mTag == 401) {

                        errorCount = 0;
                        MedicalCenter medicalCenter = MedicalCenter.medicalCenterFromJsonObject(jsonResult);
                        ((MedicalCenterHandlerListener) mListener).didReceiveMedicalCenter(medicalCenter);

                    } else if (mTag == 402) {

                        errorCount = 0;
                        deserializeCenters(jsonResult);
                    }
                } else {
                    // A name search that answers with Resultado "111" is treated as a normal empty
                    // result rather than an error, so the caller receives an empty list instead of
                    // didFail.
                    if (mTag == 402) {
                        if ((jsonResult != null) && (jsonResult.optString(kResultKey).equals(kNoResults))) {
                            ((MedicalCenterHandlerListener) mListener).
                                    didReceiveMedicalCenters(new ArrayList<MedicalCenter>());
                        } else {
                            if (jsonResult == null) {
                                //Se ha podido conectar pero la respuesta es nula
                                repeatCall(mTag, "-1");
                            } else {
                                String serverErrorResult = jsonResult.optString(kResultKey);
                                mListener.didFail(mTag, serverErrorResult);
                            }
                        }
                    } else {
                        // For the code lookup, a null body is retried and any non-"0" Resultado is
                        // passed to didFail as is.
                        if (jsonResult == null) {
                            //Se ha podido conectar pero la respuesta es nula
                            repeatCall(mTag, "-1");
                        } else {
                            String serverErrorResult = jsonResult.optString(kResultKey);
                            mListener.didFail(mTag, serverErrorResult);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Without a listener the non-200 response is dropped, because repeatCall can end by
            // calling didFail on mListener.
            if (mListener != null) {
                repeatCall(mTag, "-2");
            }
        }
    }

    /**
     * Allows one retry. With errorCount 0 the saved GET is reissued and errorCount becomes 1, and
     * a second failure resets it to 0 and reports errorCode. A null savedUrl goes straight to
     * failure.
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
        // Transport failures are reported immediately as "-3" with no retry, and are ignored when
        // no listener is set.
        if (mListener != null) {
            mListener.didFail(mTag, "-3"); //Error de conexión
        }
    }
}
