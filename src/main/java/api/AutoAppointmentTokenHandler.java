/*
 * Retrieves a plain-text token and passes it to an AutoTokenCallback. parse reads the body as a
 * single token and onResult delivers it on status 200. Other statuses go through handleError,
 * which uses url and cont to re-send once before calling onFailure.
 */
package api;

import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import java.io.InputStream;
import java.util.Scanner;

public final class AutoAppointmentTokenHandler extends api.ApiRequest {
    public String url;
    public int cont = 0;

    public interface AutoTokenCallback extends Callback {
        void onTokenLoaded(String token);
    }

    public AutoAppointmentTokenHandler(FragmentActivity parent) {
        super(parent);
    }

    @Override
    public final void onError(String errorMessage) {
        Log.e("TokenAutoCitaHandler", errorMessage);
        this.listener.onFailure(this.requestCode, "-3", null);
    }

    @Override
    public final Object parse(InputStream inputStream) {
        // Reads only the first whitespace-separated token of the body and strips every double
        // quote, so a body of "ab12" in quotes yields ab12. An empty body makes Scanner.next throw
        // NoSuchElementException.
        return new Scanner(inputStream).next().replace("\"", "");
    }

    @Override
    public final void onResult(int statusCode, Object result) {
        if (statusCode == 200) {
            String token = (String) result;
            try {
                if (token != null) {
                    ((AutoTokenCallback) this.listener).onTokenLoaded(token);
                    // The reset comes after the callback, so an exception thrown by onTokenLoaded
                    // skips it and is only printed; no onFailure follows.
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
        Callback callback;
        String url = this.url;
        // A null url reports at once with no retry. errorMsg is not forwarded: the listener
        // receives null as the message.
        if (url == null || this.cont >= 1) {
            this.cont = 0;
            callback = this.listener;
            callback.onFailure(requestCode, error, null);
            return;
        }
        // Retry once with the last URL before reporting the failure
        if (url.length() > 0) {
            executeGet(this.url);
        }
        this.cont++;
    }
}
