/*
 * Fetches a donor's virtual card and delivers it to a VirtualCardCallback as a DonationStatus.
 * With status 200 and "Resultado" "0", DonationStatus.parse reads the "Donante" object. If the key
 * is missing or the parse returns null, a default DonationStatus is delivered instead. Other
 * results go to onFailure with "Mensaje". Null bodies and non-200 statuses pass through
 * handleError, which re-sends once using url and cont.
 */
package api;

import android.content.Context;
import android.util.Log;

import app.health.model.DonationStatus;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public final class VirtualCardHandler extends api.ApiRequest {
    public String url;
    public int cont = 0;

    public interface VirtualCardCallback extends Callback {
        void onVirtualCardLoaded(DonationStatus donationStatus);
    }

    public VirtualCardHandler(Context context) {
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
    public final void onResult(int statusCode, Object result) {
        if (statusCode == 200) {
            JSONObject json = (JSONObject) result;
            try {
                if (json == null || !json.getString("Resultado").equals("0")) {
                    if (json == null) {
                        handleError(this.requestCode, "-1", null);
                    } else {
                        this.listener.onFailure(this.requestCode, json.getString("Resultado"), json.getString("Mensaje"));
                    }
                    return;
                }
                // Starts from a default so the callback never receives null, even when "Donante"
                // is absent.
                DonationStatus virtualCard = new DonationStatus();
                try {
                    DonationStatus parsed = DonationStatus.parse(json.getJSONObject("Donante"));
                    if (parsed != null) {
                        virtualCard = parsed;
                    }
                } catch (JSONException jsonEx) {
                    jsonEx.printStackTrace();
                }
                this.cont = 0;
                ((VirtualCardCallback) this.listener).onVirtualCardLoaded(virtualCard);
            } catch (Exception e) {
                // Exceptions are only printed; the listener hears nothing, and cont may be left
                // unreset.
                e.printStackTrace();
            }
        } else {
            handleError(this.requestCode, "-2", null);
        }
    }

    public final void handleError(int requestCode, String error, String errorMsg) {
        // Trace: with cont 0 the failure re-sends and sets cont to 1. A second failure reports and
        // resets cont to 0.
        if (this.url == null || this.cont >= 1) {
            this.cont = 0;
            // errorMsg is forwarded here, but both callers in this class pass null.
            this.listener.onFailure(requestCode, error, errorMsg);
            return;
        }
        // Retry once with the last URL before reporting the failure
        if (this.url.length() > 0) {
            executeGet(this.url);
        }
        this.cont++;
    }
}
