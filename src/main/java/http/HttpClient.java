/*
 * Generic HTTP client over OkHttp that sends a request with a chosen method, body and headers, and
 * parses a JSON response into a given class with Gson. Failure status codes are turned into
 * exceptions or retried, depending on per-instance flags. execute does all the work and retries by
 * calling itself with a higher retry count; post is a shortcut that starts the count at zero.
 * Callers set the headers, flags and retry limit before calling.
 */
package http;

import bits.BitUtils;

import android.util.Log;

import app.network.GsonHolder;
import app.network.HttpClientHelper;

import com.google.gson.Gson;

import errors.HttpException;
import errors.NetworkException;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public final class HttpClient<T> {

    /**
     * Content type for the String and Gson bodies of post and put; form posts don't use it.
     */
    public MediaType mediaType = JSON_TYPE;
    public HashMap<String, String> headers;

    /**
     * Retries allowed after the first attempt; 0 means one attempt only.
     */
    public int maxRetries = 0;

    /**
     * When a flag is false, that status is not treated as an error and the response goes on to the
     * content-type check and parsing as if it had succeeded.
     */
    public boolean failOnBadRequest = true;
    public boolean failOnUnauthorized = true;
    public boolean failOnForbidden = true;
    public boolean failOnNotFound = true;
    public boolean failOnServerError = true;

    public static final MediaType JSON_TYPE = MediaType.parse("application/json");

    /**
     * retryCount is the number of attempts already made, and callers start at 0; with maxRetries 2
     * and a server that keeps answering 500, attempts run at counts 0, 1 and 2 before the error is
     * thrown.
     */
    public final T execute(String method, Object request, String url, Class<T> returnClass, int retryCount) {
        Response response = null;

        try {
            if (BitUtils.isDebugEnabled()) {
                Log.d("HttpClient", "method: " + method);
                Log.d("HttpClient", "request: " + request);
                Log.d("HttpClient", "url: " + url);
                Log.d("HttpClient", "headers: " + getHeaders());
                Log.d("HttpClient", "class: " + returnClass);
                Log.d("HttpClient", "type: " + null);
                Log.d("HttpClient", "retry authorization: " + true);
                Log.d("HttpClient", "retries: " + retryCount);
            }
            T returnValue = null;

            try {
                Gson gson = GsonHolder.getGson();
                OkHttpClient client = HttpClientHelper.getClient();
                Request.Builder requestBuilder;
                // Method names match exactly and in lower case, so "GET" reaches the
                // not-implemented branch and ends up as a NetworkException.
                if (method.equals("get")) {
                    requestBuilder = new Request.Builder().url(url);
                } else if (method.equals("post")) {
                    // A String body is sent as is; any other object is serialized to JSON with
                    // Gson.
                    if (request instanceof String) {
                        requestBuilder = new Request.Builder().url(url).post(RequestBody.create(mediaType, (String) request));
                    } else {
                        requestBuilder = new Request.Builder().url(url).post(RequestBody.create(mediaType, gson.toJson(request)));
                    }
                } else if (method.equals("post_form")) {
                    // For post_form the request must be a Map of strings; entries with a null key
                    // or value are skipped, and a null or empty map sends an empty form.
                    Map<String, String> map = (Map<String, String>) request;

                    final FormBody.Builder builder = new FormBody.Builder();

                    if (map != null && map.size() > 0) {
                        for (String key : map.keySet()) {
                            if (key != null) {
                                if (map.get(key) != null) {
                                    builder.add(key, Objects.requireNonNull(map.get(key)));
                                }
                            }
                        }
                    }

                    RequestBody body = builder.build();

                    requestBuilder = new Request.Builder().url(url).post(body);
                } else if (method.equals("put")) {
                    if (request instanceof String) {
                        requestBuilder = new Request.Builder().url(url).put(RequestBody.create(mediaType, (String) request));
                    } else {
                        requestBuilder = new Request.Builder().url(url).put(RequestBody.create(mediaType, gson.toJson(request)));
                    }
                } else if (method.equals("delete")) {
                    requestBuilder = new Request.Builder().url(url).delete();
                } else {
                    throw new Exception("method not implemented: " + method);
                }

                // Headers with a null key or value are skipped.
                if (getHeaders().size() > 0) {
                    for (String key : getHeaders().keySet()) {
                        if (key != null && getHeaders().get(key) != null) {
                            requestBuilder.addHeader(key, Objects.requireNonNull(getHeaders().get(key)));
                        }
                    }
                }

                Request httpRequest = requestBuilder.build();

                try {
                    // A transport failure is retried while attempts remain; after that the
                    // original exception is rethrown and wrapped below.
                    response = client.newCall(httpRequest).execute();
                } catch (Exception e) {
                    Log.e("HttpClient", e.getMessage(), e);
                    if (retryCount < maxRetries) {
                        return execute(method, request, url, returnClass, retryCount + 1);
                    } else {
                        throw e;
                    }
                }

                // isSuccessful covers 2xx codes; every other code goes through the chain below.
                if (!response.isSuccessful()) {
                    if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        if (failOnUnauthorized) {
                            throw new HttpException("Unauthorized " + response);
                        }
                    } else if (response.code() == HttpURLConnection.HTTP_BAD_REQUEST) {
                        if (failOnBadRequest) {
                            throw new IOException("Bad Request " + response);
                        }
                    } else if (response.code() == HttpURLConnection.HTTP_FORBIDDEN) {
                        if (failOnForbidden) {
                            throw new IOException("Forbidden " + response);
                        }
                    } else if (response.code() == HttpURLConnection.HTTP_NOT_FOUND) {
                        if (failOnNotFound) {
                            throw new IOException("Not Found " + response);
                        }
                    } else if (response.code() == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                        // A 500 is retried first; only when retries are used up does
                        // failOnServerError choose between throwing and parsing the body.
                        if (retryCount < maxRetries) {
                            return execute(method, request, url, returnClass, retryCount + 1);
                        } else if (failOnServerError) {
                            throw new IOException("Internal Server Error " + response);
                        }
                    } else {
                        // Any other code, for example 503, is retried and then always fails as
                        // Unknown Code, with no flag to let it through.
                        if (retryCount < maxRetries) {
                            return execute(method, request, url, returnClass, retryCount + 1);
                        } else {
                            throw new IOException("Unknown Code " + response);
                        }
                    }
                }

                String contentType = response.header("Content-Type", null);

                // The body is parsed only for a JSON content type, which may carry parameters such
                // as charset; a missing or different content type fails even on a 2xx response.
                if (contentType != null && contentType.toLowerCase().contains("application/json")) {
                    returnValue = gson.fromJson(response.body().string(), returnClass);

                    if (BitUtils.isDebugEnabled()) {
                        Log.d("HttpClient", "response: " + returnValue);
                    }
                } else {
                    throw new IOException("Unknown Response Content Type " + contentType);
                }
            } catch (HttpException e) {
                Log.e("HttpClient", e.getMessage(), e);
                throw e;
            } catch (Exception e) {
                Log.e("HttpClient", e.getMessage(), e);
                throw new NetworkException(e);
            }

            return returnValue;
        } finally {
            // Runs on every exit and hands the helper the response body, or null when no response
            // was received.
            HttpClientHelper.dispatch(response != null ? response.body() : null);
        }
    }

    public final T post(Object request, String url, Class<T> returnClass) {
        return execute("post", request, url, returnClass, 0);
    }

    /**
     * Creates the header map on first use so callers can add headers without setting the field.
     */
    public final Map<String, String> getHeaders() {
        if (this.headers == null) {
            this.headers = new HashMap<>();
        }

        return headers;
    }

    public final void setMaxRetries(int maxRetries) {
        // Negative values are clamped, so -3 becomes 0.
        this.maxRetries = maxRetries < 0 ? 0 : maxRetries;
    }
}
