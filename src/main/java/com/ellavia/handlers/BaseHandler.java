/*
 * Subclasses pass a URL to doGet and implement three hooks. The body stream goes to
 * treatInputStreamResultInBackground off the main thread, and its result with the status reaches
 * didFinishLoading in onPostExecute. mListener and mTag are left for subclasses to set before
 * doGet and to read in the hooks. Any exception along the way, including one thrown by the
 * treating hook, goes to didFailedLoading with its message instead.
 */
package com.ellavia.handlers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the web-service handlers. doGet runs the request and treatInputStreamResultInBackground
 * on a background thread, then reports on the main thread: didFinishLoading with the treated
 * body and the HTTP status, or didFailedLoading when the request could not be made.
 */
public abstract class BaseHandler {

    public interface BaseHandlerListener {
        void didFail(int error, String message);

        void noInternetConnection();
    }

    protected Context mContext;
    protected BaseHandlerListener mListener;
    /** Identifies the request in progress; read when its reply arrives. */
    protected int mTag;

    public BaseHandler(Context context) {
        mContext = context;
    }

    protected abstract Object treatInputStreamResultInBackground(InputStream data);

    protected abstract void didFinishLoading(Object data, int statusCode);

    protected abstract void didFailedLoading(String encodedData, int statusCode);

    /**
     * True only for an active network marked as connected. Whether the server answers is not
     * checked.
     */
    public boolean isInternetReachable() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    protected void doGet(String url) {
        // Each call starts a new AsyncTask, and its result arrives later on the main thread.
        new GetTask(url).execute();
    }

    /**
     * Null when the body cannot be read or is not a JSON object.
     */
    protected JSONObject convertStreamToJson(InputStream data) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(data, "UTF-8"));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine strips line ends, so '\n' puts them back; the stream is always decoded
                // as UTF-8.
                sb.append(line).append('\n');
            }
            // A body that is a JSON array or empty fails here and gives null.
            return new JSONObject(sb.toString());
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    private class GetTask extends AsyncTask<Void, Void, Object> {

        private final String mUrl;
        private int mStatusCode;
        private String mError;

        GetTask(String url) {
            mUrl = url;
        }

        @Override
        protected Object doInBackground(Void... params) {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(mUrl).openConnection();
                // Only the connect timeout, 20 seconds, is set here.
                connection.setConnectTimeout(20000);
                mStatusCode = connection.getResponseCode();
                // Statuses of 400 and above read the error stream, so error bodies still reach the
                // hook. getErrorStream can give null, and the result is then null.
                InputStream data = mStatusCode < 400 ? connection.getInputStream() : connection.getErrorStream();
                return data != null ? treatInputStreamResultInBackground(data) : null;
            } catch (Exception e) {
                // An exception with no message falls back to toString, which keeps mError
                // non-null; that is what routes onPostExecute to didFailedLoading.
                mError = e.getMessage() != null ? e.getMessage() : e.toString();
                return null;
            } finally {
                // The hook has read the stream before finally runs, so disconnecting here does not
                // cut the read short.
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            // mError is set only by an exception, so a 404 with a body still reaches
            // didFinishLoading with its status.
            if (mError != null) {
                didFailedLoading(mError, mStatusCode);
            } else {
                didFinishLoading(result, mStatusCode);
            }
        }
    }
}
