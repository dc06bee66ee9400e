/*
 * Fetches a barcode from a JSON reply and passes it to a BarcodeCallback. The "BarCode" string is
 * read in its own try block, separate from delivery. Delivery and every failure path then depend
 * only on whether a value was found. Failures go through handleError, which uses url and cont to
 * re-send once before calling onFailure with a null message.
 */
package api;

import android.content.Context;
import android.util.Log;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public final class VirtualCardBarcodeHandler extends api.ApiRequest {
    public String url;
    public int cont = 0;

    public interface BarcodeCallback extends Callback {
        void onBarcodeLoaded(String barcode);
    }

    public VirtualCardBarcodeHandler(Context context) {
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
            String barcode = null;
            try {
                // A body that could not be parsed or a missing "BarCode" leaves barcode null,
                // which takes the "-1" path with one retry.
                if (json != null)
                    barcode = json.getString("BarCode");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (barcode != null) {
                    ((BarcodeCallback) this.listener).onBarcodeLoaded(barcode);
                    // The reset runs after the callback, so an exception thrown by onBarcodeLoaded
                    // leaves cont as it was and is only printed.
                    this.cont = 0;
                } else if (barcode == null) {
                    handleError(this.requestCode, "-1", null);
                } else {
                    this.listener.onFailure(this.requestCode, "TarjetaVirtual no recuperada", null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // A non-200 status takes the same one-retry path, reported as "-2".
            handleError(this.requestCode, "-2", null);
        }
    }

    public final void handleError(int requestCode, String error, String errorMsg) {
        // Trace: with url set and cont 0, the failure re-sends and sets cont to 1. A second
        // failure reports and resets cont to 0. A null url reports at once.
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
}
