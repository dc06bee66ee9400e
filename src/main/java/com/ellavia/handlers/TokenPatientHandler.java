/*
 * Requests a token from the service's COVI endpoint and hands it to a TokenPatientHandlerListener.
 * Instead of parsing JSON, treatInputStreamResultInBackground reads the first whitespace-delimited
 * word of the body and strips its double quotes. didFinishLoading passes that string on when the
 * status is 200. Non-200 statuses and null tokens are retried once through repeatCall, using
 * savedUrl and errorCount.
 */
package com.ellavia.handlers;

import android.content.Context;
import android.util.Log;

import com.ellavia.R;

import java.io.InputStream;
import java.util.Scanner;

/**
 * Handler in charge of retrieving a Token from the server.
 */

public class TokenPatientHandler extends BaseHandler {

    public interface TokenPatientHandlerListener extends BaseHandlerListener {
        void didReceiveToken(String token);
    }

    private String savedUrl;

    private int errorCount = 0;

    public TokenPatientHandler(Context context) {
        super(context);
    }

    public void getToken(TokenPatientHandlerListener listener) {
        mListener = listener;
        mTag = 601;
        savedUrl = mContext.getString(R.string.health_service_base_url) + "COVI/api/obtenerToken";
        doGet(savedUrl);
    }

    @Override
    protected void didFinishLoading(Object data, int statusCode) {
        if (statusCode == 200) {
            // The cast relies on treatInputStreamResultInBackground returning a String.
            String token = (String) data;

            try {
                if (token != null) {
                    ((TokenPatientHandlerListener) mListener).didReceiveToken(token);
                    errorCount = 0;
                } else {
                    if (token == null) {
                        //Se ha podido conectar pero la respuesta es nula
                        repeatCall(mTag, "-1");
                    } else {
                        String serverErrorResult = "Token no recuperado";
                        mListener.didFail(mTag, serverErrorResult);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            repeatCall(mTag, "-2");
        }
    }

    @Override
    protected void didFailedLoading(String encodedData, int statusCode) {
        Log.e("TokenPatientHandler",encodedData);
        // Transport errors are logged and reported as "-3" immediately.
        mListener.didFail(mTag, "-3"); //Error de conexión
    }

    @Override
    protected String treatInputStreamResultInBackground(InputStream data) {
        // Scanner.next reads only up to the first whitespace and throws if the body has no word at
        // all. A body holding abc wrapped in double quotes therefore becomes abc.
        String token = new Scanner(data).next();

        return token.replace("\"","");
    }

    /**
     * Allows one retry. With errorCount 0 a second GET is issued and errorCount becomes 1, and a
     * further failure resets it and reports errorCode.
     */
    private void repeatCall(int tag, String errorCode) {

        if (savedUrl != null) {
            if (errorCount < 1) {
                if (savedUrl.length() > 0) {
                    doGet(savedUrl);
                }
                errorCount++;
            } else {
                errorCount = 0;
                mListener.didFail(tag, errorCode);
            }
        } else {
            errorCount = 0;
            mListener.didFail(tag, errorCode);
        }
    }
}
