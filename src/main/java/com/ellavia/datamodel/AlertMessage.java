package com.ellavia.datamodel;

import org.json.JSONObject;

/**
 * A notice from the alerts service (one entry of "Avisos").
 */
public class AlertMessage {

    private String mMessage;

    /** Returns null when the entry has no "A_TEXTO". */
    public static AlertMessage alertMessageFromJsonObject(JSONObject json) {
        if (!json.has("A_TEXTO")) {
            return null;
        }
        AlertMessage alertMessage = new AlertMessage();
        alertMessage.mMessage = json.optString("A_TEXTO");
        return alertMessage;
    }

    public String getMessage() {
        return mMessage;
    }
}
