/*
 * Turns a reply of the alerts service into AlertMessage objects. BaseHandler parses the body to
 * JSON off the main thread, and didFinishLoading then checks the result code and passes the
 * notices to the listener.
 */
package com.ellavia.handlers;

import android.content.Context;

import com.ellavia.datamodel.AlertMessage;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handler for the alerts service's notices ("Avisos"), delivered to onReceiveMessages.
 */
public class AlertMessageHandler extends BaseHandler {

    public interface AlertMessageHandlerListener extends BaseHandlerListener {
        void onReceiveMessages(List<AlertMessage> messages);
    }

    public AlertMessageHandler(Context context) {
        super(context);
    }

    @Override
    protected Object treatInputStreamResultInBackground(InputStream data) {
        return convertStreamToJson(data);
    }

    @Override
    protected void didFinishLoading(Object data, int statusCode) {
        JSONObject jsonResult = (JSONObject) data;
        // The code sent with a failure is the server's "Resultado" when a body parsed, otherwise
        // "-2".
        if (statusCode != 200 || jsonResult == null || !jsonResult.optString("Resultado").equals("0")) {
            mListener.didFail(mTag, jsonResult != null ? jsonResult.optString("Resultado") : "-2");
            return;
        }
        List<AlertMessage> messages = new ArrayList<>();
        JSONArray notices = jsonResult.optJSONArray("Avisos");
        // A missing "Avisos" gives an empty list, and entries without "A_TEXTO" are skipped, so
        // the listener may receive an empty list.
        for (int i = 0; notices != null && i < notices.length(); i++) {
            AlertMessage message = AlertMessage.alertMessageFromJsonObject(notices.optJSONObject(i));
            if (message != null) {
                messages.add(message);
            }
        }
        ((AlertMessageHandlerListener) mListener).onReceiveMessages(messages);
    }

    @Override
    protected void didFailedLoading(String encodedData, int statusCode) {
        // A request that could not be made reports "-3".
        mListener.didFail(mTag, "-3");
    }
}
