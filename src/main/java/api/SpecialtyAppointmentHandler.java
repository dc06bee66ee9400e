/*
 * Fetches specialist appointment slots and delivers them to a SpecialtyAppointmentsCallback.
 * onResult parses only for status 200 with request code 311, building each element through
 * AppointmentSlot.fromJson. Everything else falls to the final handleError call. handleError
 * re-sends only when its request code is 309, as a POST through execute, and uses cont to report
 * on the following failure.
 */
package api;

import androidx.fragment.app.FragmentActivity;

import app.health.model.AppointmentSlot;

import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the "CitasEspecializada" array of a request-311 response into AppointmentSlot entries.
 * Failures reach the listener as "-1" (null or unreadable body), "-2" (non-200 status or other
 * request code), "-3" (transport error) or the server's own Result and Message.
 */
public final class SpecialtyAppointmentHandler extends api.ApiRequest {
    public String url;
    public int cont = 0;

    public SpecialtyAppointmentHandler(FragmentActivity parent) {
        super(parent);
    }

    @Override
    public final void onError(String str) {
        // The listener is null-checked, so a transport error with no listener is dropped.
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
        if (statusCode == 200) {
            JSONObject jsonFull = (JSONObject) result;
            try {
                if (this.requestCode == 311) {
                    if (jsonFull == null || !jsonFull.getString("Result").equals("0")) {
                        if (jsonFull == null) {
                            handleError(this.requestCode, "-1", null);
                        } else {
                            this.listener.onFailure(this.requestCode, jsonFull.getString("Result"), jsonFull.getString("Message"));
                        }
                        return;
                    } else {
                        ArrayList<AppointmentSlot> citas = new ArrayList();
                        try {
                            // A missing "CitasEspecializada" key is caught below, so the callback
                            // still runs with an empty list. Elements for which
                            // AppointmentSlot.fromJson returns null are left out.
                            JSONArray citasEspecializadaJsonArr = jsonFull.getJSONArray("CitasEspecializada");
                            for (int i = 0; i < citasEspecializadaJsonArr.length(); i++) {
                                AppointmentSlot cita = AppointmentSlot.fromJson(citasEspecializadaJsonArr.getJSONObject(i));
                                if (cita != null) {
                                    citas.add(cita);
                                }
                            }
                        } catch (JSONException jsonEx) {
                            jsonEx.printStackTrace();
                        }
                        // cont is reset before the callback, so the next request starts with its
                        // retry available.
                        this.cont = 0;
                        ((SpecialtyAppointmentsCallback) this.listener).onAppointmentsLoaded(citas);
                        return;
                    }
                }
            } catch (JSONException e) {
                // Only JSONException is caught, for example a reply lacking "Result" or "Message".
                e.printStackTrace();
                this.listener.onFailure(this.requestCode, "-1", null);
                return;
            }
        }
        // With no listener the reply is dropped, since handleError calls onFailure on the listener
        // without a check.
        if (this.listener != null) {
            handleError(this.requestCode, "-2", null);
        }
    }

    public final void handleError(int requestCode, String error, String errorMsg) {
        Callback callback;
        String str2 = this.url;
        // errorMsg is passed through here, but every call in this class gives null.
        if (str2 == null || this.cont >= 1) {
            this.cont = 0;
            callback = this.listener;
            callback.onFailure(requestCode, error, errorMsg);
            return;
        }
        // Retry once with the last URL before reporting the failure
        if (str2.length() > 0) {
            // The POST gets a null third argument. cont is counted whether or not a request is
            // sent.
            switch (requestCode) {
                case 309:
                    execute(HttpTask.TYPE_POST, this.url, null);
                    break;
            }
        }
        this.cont++;
    }

    public interface SpecialtyAppointmentsCallback extends Callback {
        void onAppointmentsLoaded(ArrayList<AppointmentSlot> arrayList);
    }
}
