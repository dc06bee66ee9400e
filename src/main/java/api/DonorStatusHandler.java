/*
 * Fetches a donor status and delivers it to a DonorStatusCallback as a KeyValuePair. With status
 * 200 and "Resultado" "0", parseDonorStatus reads the "Donante" object. Other results go to
 * onFailure with "Mensaje". Null bodies and non-200 statuses pass through handleError, which
 * re-sends the stored url once, tracked by cont, before reporting.
 */
package api;

import android.content.Context;
import android.util.Log;

import app.health.model.KeyValuePair;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public final class DonorStatusHandler extends api.ApiRequest {
    public String url;
    public int cont = 0;

    public interface DonorStatusCallback extends Callback {
        void onDonorStatusLoaded(KeyValuePair donorStatus);
    }

    public DonorStatusHandler(Context context) {
        super(context);
    }

    @Override
    public final void onError(String errorMessage) {
        Log.e("TarjetaVirtualHandler", errorMessage);
        this.listener.onFailure(this.requestCode, "-3", null);
    }

    @Override
    public final Object parse(InputStream inputStream) {
        return ApiRequest.parseJson(inputStream);
    }

    @Override
    public final void onResult(int statusCode, Object response) {
        if (statusCode == 200) {
            JSONObject jSONObject = (JSONObject) response;
            try {
                if (jSONObject == null || !jSONObject.getString("Resultado").equals("0")) {
                    if (jSONObject == null) {
                        handleError(this.requestCode, "-1", null);
                    } else {
                        this.listener.onFailure(this.requestCode, jSONObject.getString("Resultado"), jSONObject.getString("Mensaje"));
                    }
                    return;
                }
                // parseDonorStatus catches its own JSON errors, so a missing "Donante" still
                // reaches the callback as a default KeyValuePair.
                KeyValuePair result = parseDonorStatus(jSONObject);
                this.cont = 0;
                ((DonorStatusCallback) this.listener).onDonorStatusLoaded(result);
            } catch (Exception e) {
                // Exceptions here are only printed; the listener is not told.
                e.printStackTrace();
            }
        } else {
            handleError(this.requestCode, "-2", null);
        }
    }

    /**
     * Reads the "Donante" object, taking key from "esDonante" and value from "result", each ""
     * when absent. If "Donante" is missing or a getString fails, the freshly constructed
     * KeyValuePair is returned instead, so the caller never receives null.
     */
    public static KeyValuePair parseDonorStatus(JSONObject fullObject) {
        JSONObject donorJson;
        KeyValuePair status = new KeyValuePair();
        try {
            donorJson = fullObject.getJSONObject("Donante");
            KeyValuePair donorStatus = new KeyValuePair();
            try {
                donorStatus.key = donorJson.has("esDonante") ? donorJson.getString("esDonante") : "";
                donorStatus.value = donorJson.has("result") ? donorJson.getString("result") : "";
            } catch (JSONException jsonEx) {
                jsonEx.printStackTrace();
                donorStatus = null;
            }
            if (donorStatus != null) {
                status = donorStatus;
            }
        } catch (JSONException jsonEx) {
            jsonEx.printStackTrace();
        }
        return status;
    }

    public final void handleError(int requestCode, String error, String errorMsg) {
        Callback callback;
        String url = this.url;
        // Trace: the first failure with url set and cont 0 re-sends and sets cont to 1. A second
        // failure reports and resets cont to 0.
        if (url == null || this.cont >= 1) {
            this.cont = 0;
            callback = this.listener;
            // errorMsg is forwarded here, but every caller in this class passes null.
            callback.onFailure(requestCode, error, errorMsg);
            return;
        }
        // Retry once with the last URL before reporting the failure
        if (url.length() > 0) {
            executeGet(this.url);
        }
        this.cont++;
    }
}
