package api;

import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import java.io.InputStream;
import java.util.Scanner;

/**
 * Fetches a plain-text token and passes it to an AutoTokenCallback.
 */
public final class AutoAppointmentTokenHandler extends api.ApiRequest {
    public String url;
    public int cont = 0;

    public interface AutoTokenCallback extends Callback {
        void onTokenLoaded(String str);
    }

    public AutoAppointmentTokenHandler(FragmentActivity parent) {
        super(parent);
    }

    @Override
    public final void onError(String str) {
        Log.e("TokenAutoCitaHandler", str);
        this.listener.onFailure(this.requestCode, "-3", null);
    }

    @Override
    public final Object parse(InputStream inputStream) {
        // Scanner.next() returns only the first whitespace-separated token, and all double quotes
        // are removed. For example, a body of "ab12" becomes ab12. An empty body makes next()
        // throw NoSuchElementException.
        return new Scanner(inputStream).next().replace("\"", "");
    }

    @Override
    public final void onResult(int i, Object obj) {
        if (i == 200) {
            String token = (String) obj;
            try {
                if (token != null) {
                    ((AutoTokenCallback) this.listener).onTokenLoaded(token);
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
        String str2 = this.url;
        // Retries the stored url once, then reports with a null message.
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
