/*
 * Loads health-center data and routes it by requestCode. Code 401 reads one center from the
 * response object itself, and 402 reads a "Centros" array; both go to a CenterCallback once
 * "Resultado" is "0". For 402, a "Resultado" of "111" is delivered as an empty list instead of an
 * error. Other results reach onFailure with the server's "Mensaje". A null body or a non-200
 * status goes through handleError, which re-sends the last url once, tracked by cont.
 */
package api;

import android.content.Context;

import app.health.model.HealthCenter;

import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CenterHandler extends api.ApiRequest {
    public String url;
    public int cont = 0;

    public interface CenterCallback extends Callback {
        void onCenterLoaded(HealthCenter centerDetail);

        void onCentersLoaded(ArrayList<HealthCenter> centers);
    }

    public CenterHandler(Context context) {
        super(context);
    }

    @Override
    public final void onError(String str) {
        // The listener is null-checked, so a transport error on a handler with no listener is
        // dropped silently.
        Callback callback = listener;
        if (callback != null) {
            callback.onFailure(requestCode, "-3", null);
        }
    }

    @Override
    public final Object parse(InputStream inputStream) {
        return ApiRequest.parseJson(inputStream);
    }

    @Override
    public final void onResult(int statusCode, Object result) {
        JSONArray jSONArray;
        if (statusCode == 200) {
            JSONObject jSONObject = (JSONObject) result;
            try {
                if (jSONObject != null && jSONObject.getString("Resultado").equals("0")) {
                    // For 401 the whole response object is handed to HealthCenter.fromJson, not a
                    // nested key.
                    if (this.requestCode == 401) {
                        this.cont = 0;
                        HealthCenter center = HealthCenter.fromJson(jSONObject);
                        ((CenterCallback) this.listener).onCenterLoaded(center);
                        return;
                    }
                    if (this.requestCode == 402) {
                        this.cont = 0;
                        ArrayList<HealthCenter> centers = new ArrayList();
                        try {
                            // A missing "Centros" key is caught just below and yields an empty
                            // list, and entries for which HealthCenter.fromJson returns null are
                            // skipped, so onCentersLoaded still runs for 402.
                            jSONArray = jSONObject.getJSONArray("Centros");
                            for (int i = 0; i < jSONArray.length(); i++) {
                                HealthCenter centro = HealthCenter.fromJson(jSONArray.getJSONObject(i));
                                if (centro != null) {
                                    centers.add(centro);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        ((CenterCallback) this.listener).onCentersLoaded(centers);
                        return;
                    }
                } else if (this.requestCode == 402 && jSONObject != null && jSONObject.getString("Resultado").equals("111")) {
                    CenterCallback cb = (CenterCallback) this.listener;
                    ArrayList<HealthCenter> centers = new ArrayList();
                    cb.onCentersLoaded(centers);
                } else if (jSONObject == null) {
                    handleError(this.requestCode, "-1", null);
                } else {
                    this.listener.onFailure(this.requestCode, jSONObject.getString("Resultado"), jSONObject.getString("Mensaje"));
                }
            } catch (Exception e2) {
                // Lands here as a "-1" failure with no retry: a JSON error reading "Resultado" or
                // "Mensaje", or a ClassCastException from a listener that is not a CenterCallback.
                e2.printStackTrace();
                this.listener.onFailure(this.requestCode, "-1", null);
            }
        } else if (this.listener != null) {
            // With no listener a non-200 reply is ignored, since handleError calls onFailure on
            // the listener without a check.
            handleError(this.requestCode, "-2", null);
        }
    }

    public final void handleError(int requestCode, String error, String errorMsg) {
        Callback callback;
        String str2 = this.url;
        // Trace: the first failure with cont 0 re-sends and sets cont to 1. The next failure
        // reports and resets cont to 0.
        if (str2 == null || this.cont >= 1) {
            this.cont = 0;
            callback = this.listener;
            callback.onFailure(requestCode, error, null);
            return;
        }
        // Retry once with the last URL before reporting the failure
        if (str2.length() > 0) {
            executeGet(this.url);
        }
        this.cont++;
    }
}
