/*
 * Loads appointment reasons for a center and specialty and passes them to a ReasonsCallback.
 * requestReasons stores the listener, request code 308 and url before sending. With status 200 and
 * request code 308, a "Resultado" of "0" is parsed into TextPair entries, and "111" or "99" become
 * an empty list. For status 200 under any other request code, onResult itself re-sends once,
 * tracked by url and cont. A non-200 status yields an empty list instead of a failure.
 */
package api;

import android.content.Context;

import com.ellavia.R;

import app.health.model.TextPair;

import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ReasonHandler extends api.ApiRequest {
    public String url;
    public int cont = 0;

    public interface ReasonsCallback extends Callback {
        void onReasonsLoaded(ArrayList<TextPair> arrayList);
    }

    public ReasonHandler(Context context) {
        super(context);
    }

    @Override
    public final void onError(String str) {
        Callback callback = this.listener;
        if (callback != null) {
            callback.onFailure(this.requestCode, "-3", null);
        }
    }

    @Override
    public final Object parse(InputStream inputStream) {
        return ApiRequest.parseJson(inputStream);
    }

    @Override
    public final void onResult(int statusCode, Object result) {
        Callback callback;
        if (statusCode == 200) {
            int code = this.requestCode;
            if (code == 308) {
                JSONObject jSONObject = (JSONObject) result;
                try {
                    ArrayList<TextPair> motivos;
                    // A null body, or any "Resultado" other than "0", "111" or "99", returns with
                    // no callback and leaves cont unchanged.
                    if (jSONObject == null || !jSONObject.getString("Resultado").equals("0")) {
                        if (jSONObject == null || !jSONObject.getString("Resultado").equals("111")) {
                            if (jSONObject == null || !jSONObject.getString("Resultado").equals("99")) {
                                return;
                            }
                            motivos = new ArrayList();
                            callback = this.listener;
                        } else {
                            motivos = new ArrayList();
                            callback = this.listener;
                        }
                    } else {
                        // parseReasons catches its own JSON errors, so a success reply missing
                        // "Motivos" still delivers an empty list. cont is cleared only on this
                        // branch.
                        motivos = parseReasons(jSONObject);
                        this.cont = 0;
                        callback = this.listener;
                    }
                    ((ReasonsCallback) callback).onReasonsLoaded(motivos);
                } catch (JSONException e) {
                    // A body without "Resultado" lands here as a "-1" failure.
                    e.printStackTrace();
                    this.listener.onFailure(this.requestCode, "-1", null);
                }
            } else {
                // Reached only with status 200 and a request code other than 308. The first pass
                // re-sends and sets cont to 1; the second reports "-2" under the current code and
                // resets cont to 0.
                Callback callback2 = this.listener;
                if (callback2 != null) {
                    String str = this.url;
                    if (str == null || this.cont >= 1) {
                        this.cont = 0;
                        callback2.onFailure(code, "-2", null);
                        return;
                    }
                    // Retry once with the last URL before reporting the failure
                    if (str.length() > 0) {
                        executeGet(this.url);
                    }
                    this.cont++;
                }
            }
        } else {
            ((ReasonsCallback) this.listener).onReasonsLoaded(new ArrayList());
        }
    }

    /**
     * Each element of "Motivos" becomes a TextPair, with first from "MOTIVO" and second from
     * "MOTIVO_CODE" or "". An element missing "ID_MOTIVO" or "MOTIVO" makes getString throw and is
     * dropped. A missing array gives an empty list.
     */
    public static ArrayList<TextPair> parseReasons(JSONObject fullObject) {
        JSONObject motivoJson;
        ArrayList<TextPair> reasons = new ArrayList();
        try {
            JSONArray motivosJsonArr = fullObject.getJSONArray("Motivos");
            for (int i = 0; i < motivosJsonArr.length(); i++) {
                motivoJson = motivosJsonArr.getJSONObject(i);
                TextPair reason = new TextPair();
                try {
                    motivoJson.getString("ID_MOTIVO");
                    reason.first = motivoJson.getString("MOTIVO");
                    reason.second = motivoJson.has("MOTIVO_CODE") ? motivoJson.getString("MOTIVO_CODE") : "";
                } catch (JSONException jsonEx) {
                    jsonEx.printStackTrace();
                    reason = null;
                }
                if (reason != null) {
                    reasons.add(reason);
                }
            }
        } catch (JSONException jsonEx) {
            jsonEx.printStackTrace();
        }
        return reasons;
    }

    public final void requestReasons(ReasonsCallback callback, String centerId, String speciality) {
        if (isOnline()) {
            this.listener = callback;
            this.requestCode = 308;
            // centerId and speciality are appended as path segments as given; a null one becomes
            // the text null in the path.
            this.url = context.getString(R.string.health_service_base_url) + "WSCitaMotivosConsulta/GetMotivosCita/" + centerId + "/" + speciality;
            executeGet(this.url);
            return;
        }
        // A null callback is tolerated when offline, so this can be called without a listener.
        if (callback != null) {
            callback.onNoNetwork();
        }
    }
}
