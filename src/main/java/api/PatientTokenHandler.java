/*
 * Requests a token from the health service and passes it to a PatientTokenCallback. requestToken
 * sets the listener, request code 601 and url before sending; handleError relies on that to
 * re-send once. parse reads the reply as one unquoted token, and onResult delivers it on status
 * 200.
 */
package api;

import android.content.Context;
import android.util.Log;

import com.ellavia.R;

import java.io.InputStream;
import java.util.Scanner;

public final class PatientTokenHandler extends api.ApiRequest {
    public String url;
    public int cont = 0;

    public interface PatientTokenCallback extends Callback {
        void onTokenLoaded(String token);
    }

    public PatientTokenHandler(Context context) {
        super(context);
    }

    @Override
    public final void onError(String errorMessage) {
        Log.e("TokenPatientHandler", errorMessage);
        this.listener.onFailure(this.requestCode, "-3", null);
    }

    @Override
    public final Object parse(InputStream inputStream) {
        // Keeps only the first whitespace-separated token and removes every double quote. An empty
        // body makes Scanner.next throw NoSuchElementException.
        return new Scanner(inputStream).next().replace("\"", "");
    }

    @Override
    public final void onResult(int statusCode, Object result) {
        if (statusCode == 200) {
            String token = (String) result;
            try {
                if (token != null) {
                    ((PatientTokenCallback) this.listener).onTokenLoaded(token);
                    // The reset runs after the callback, so if onTokenLoaded throws, cont keeps
                    // its value and the exception is only printed.
                    this.cont = 0;
                } else if (token == null) {
                    handleError(this.requestCode, "-1", null);
                } else {
                    this.listener.onFailure(this.requestCode, "Token no recuperado", null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            handleError(this.requestCode, "-2", null);
        }
    }

    public final void handleError(int requestCode, String error, String errorMsg) {
        // Trace: with cont 0, the failure re-sends and sets cont to 1. A second failure calls
        // onFailure with a null message and resets cont to 0.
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

    public final void requestToken(PatientTokenCallback callback) {
        this.listener = callback;
        this.requestCode = 601;
        // The url is stored, not only sent, so a failed attempt can be re-sent by handleError.
        this.url = context.getString(R.string.health_service_base_url) + "COVI/api/obtenerToken";
        executeGet(this.url);
    }
}
