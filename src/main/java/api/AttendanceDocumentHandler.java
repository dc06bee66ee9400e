/*
 * Fetches a list of documents as JSON and hands them to a DocumentsCallback as ValueHolder
 * entries. parse turns the body into a JSONObject, then onResult receives it with the HTTP status.
 * A 200 body whose "Result" is "0" is converted by parseDocuments; other outcomes reach the
 * listener's onFailure with a code. The url and cont fields are shared with handleError, which
 * re-sends the same address once before reporting, so url must hold the request address for that
 * retry to happen.
 */
package api;

import android.content.Context;
import android.util.Log;

import app.health.model.ValueHolder;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AttendanceDocumentHandler extends api.ApiRequest {
    /**
     * Address of the last request. Null turns off the retry in handleError; an empty string counts
     * an attempt without sending anything.
     */
    public String url;
    /**
     * Retries used for the current request: 0 before any, 1 after one. It is reset to 0 on success
     * or when a failure is finally reported.
     */
    public int cont = 0;

    public AttendanceDocumentHandler(Context context) {
        super(context);
    }

    @Override
    public final void onError(String str) {
        Log.e("JustificanteMedHandler", str);
        this.listener.onFailure(this.requestCode, "-3", null);
    }

    @Override
    public final Object parse(InputStream inputStream) {
        return ApiRequest.parseJson(inputStream);
    }

    @Override
    public final void onResult(int statusCode, Object result) {
        if (statusCode == 200) {
            JSONObject full = (JSONObject) result;
            try {
                // A null body goes through handleError with "-1" and may be retried. A body with
                // any other "Result" is passed on at once with its "Message".
                if (full == null || !full.getString("Result").equals("0")) {
                    if (full == null) {
                        handleError(this.requestCode, "-1", null);
                    } else {
                        this.listener.onFailure(this.requestCode, full.getString("Result"), full.getString("Message"));
                    }
                    return;
                }
                ArrayList<ValueHolder> docList =
                        parseDocuments(full);
                this.cont = 0;
                ((DocumentsCallback) this.listener).onDocumentsLoaded(docList);
            } catch (Exception e) {
                // Any exception lands here as a "-1" failure without retry, such as a missing
                // "Result" or "Message" key or one thrown by onDocumentsLoaded.
                e.printStackTrace();
                this.listener.onFailure(this.requestCode, "-1", null);
            }
        } else {
            handleError(this.requestCode, "-2", null);
        }
    }

    public final void handleError(int operation, String result, String message) {
        Callback callback;
        String str2 = this.url;
        // Trace: the first failure with url set and cont 0 re-sends and leaves cont at 1. If that
        // attempt fails too, cont is 1, so onFailure is called and cont returns to 0.
        if (str2 == null || this.cont >= 1) {
            this.cont = 0;
            callback = this.listener;
            callback.onFailure(operation, result, message);
            return;
        }
        // Retry once with the last URL before reporting the failure
        if (str2.length() > 0) {
            executeGet(this.url);
        }
        this.cont++;
    }

    /**
     * Builds one ValueHolder per element of the "DomumentsList" array, with value taken from
     * "Document" or "" when the key is absent. An element whose read throws is dropped. A missing
     * array gives an empty list instead of an error, so a successful response can still deliver
     * zero documents.
     */
    public static ArrayList<ValueHolder> parseDocuments(JSONObject fullObject) {
        JSONObject documentoJson;
        ArrayList<ValueHolder> documents = new ArrayList<ValueHolder>();
        try {
            JSONArray docsJsonArr = fullObject.getJSONArray("DomumentsList");
            for (int i = 0; i < docsJsonArr.length(); i++) {
                documentoJson = docsJsonArr.getJSONObject(i);
                ValueHolder document = new ValueHolder();
                try {
                    document.value = documentoJson.has("Document") ? documentoJson.getString("Document") : "";
                    if (documentoJson.has("TypeDocument")) {
                        documentoJson.getString("TypeDocument");
                    }
                } catch (JSONException jsonEx) {
                    jsonEx.printStackTrace();
                    document = null;
                }
                if (document != null) {
                    documents.add(document);
                }
            }
        } catch (JSONException jsonEx) {
            jsonEx.printStackTrace();
        }
        return documents;
    }

    public interface DocumentsCallback extends Callback {
        void onDocumentsLoaded(ArrayList<ValueHolder> arrayList) throws IOException;
    }
}
