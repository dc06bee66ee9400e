/*
 * Provides the shared request machinery for the API classes. A subclass sets requestCode and
 * listener, then calls execute or executeGet, which starts a fresh HttpTask. The task sends a GET
 * or POST through a newly built client on a background thread, records the HTTP status, and runs
 * the subclass's parse on the body before shutting the client down. Back on the main thread,
 * onPostExecute passes any caught exception message to onError, and otherwise passes the status
 * and parsed object to onResult. parseJson and readStream give subclasses a JSON parse that yields
 * null instead of throwing.
 */
package api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.ellavia.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import app.health.model.PatientData;
import ssl.HttpsSocketFactory;
import common.AppState;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerPNames;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A generic class for making API requests.
 * 
 * The request and the parsing of its response run on the same background thread.
 *
 */
public abstract class ApiRequest {
	
	/**
	 * Subclasses extend this with their own success methods and cast listener to that subtype, so
	 * the listener they are given must implement the subtype for the request being sent.
	 */
	public interface Callback {
		/**
		 * Called when no network is available.
		 */
		void onNoNetwork();
		
		/**
		 * Called when a failure occurs.
		 * 
		 * @param requestCode Code for the request that triggered the failure.
		 * 
		 * @param errorCode Code that identifies the error:
		 * 
		 * -1 - Parse failed.
		 * -2 - WS request failed.
		 * -3 - Others.
		 * 
		 * @param errorMessage The error message, if any.
		 */
		void onFailure(int requestCode, String errorCode, String errorMessage);
	}

	/**
	 * Chooses the branch of a subclass's onResult that handles the reply and is passed back in
	 * onFailure. It is read only when the reply arrives, so changing it while a request is in
	 * flight changes how that reply is handled.
	 */
	public int requestCode;
	public Callback listener;
	public Context context;

	public ApiRequest(Context context) {
		this.context = context;
	}

	public abstract void onResult(int statusCode, Object result);

	public abstract void onError(String errorMessage);
	
	public abstract Object parse(InputStream result);
	
	/**
	 * True only when there is an active network and it reports itself connected; context must be
	 * non-null.
	 */
	public final boolean isOnline() {
		ConnectivityManager cm =
	        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    final NetworkInfo networkInfo = cm.getActiveNetworkInfo();
	    return (networkInfo != null && networkInfo.isConnected());
	}

	/**
	 * A helper class to execute tasks from an API implementation.
	 */
	public final class HttpTask extends AsyncTask<Object, Object, Object> {
		
		/**
		 * An AsyncTask instance can run only once. Every send and every retry therefore builds a
		 * new HttpTask through execute.
		 */
		public final String url;
		public final String body;
		public final int type;
		/**
		 * Written by doGet or doPost on the background thread and read in onPostExecute; it stays
		 * 0 if the send threw before a response arrived.
		 */
		public int statusCode;
		/**
		 * A non-null value sends the task to onError, and any parsed result is dropped.
		 */
		public String error;
		/**
		 * The client of the request, shut down once its body has been parsed.
		 */
		public DefaultHttpClient client;
		
		static final int TYPE_GET = 1;
		static final int TYPE_POST = 2;
		
		public HttpTask(String url, String data, int type) {
			this.url = url;
			this.body = data;
			this.type = type;
			this.error = null;
		}
		
		/**
		 * A type that is neither TYPE_GET nor TYPE_POST sends nothing, so input stays null and
		 * onResult receives statusCode 0 with a null result.
		 */
		public final Object doInBackground(Object... params) {
			InputStream input=null;
			
			try {
				switch (type) {
				case TYPE_GET: {
					input = doGet(url);
					break;
				}
				case TYPE_POST: {
					input = doPost(url, body);
					break;
				}
				}
			}
			catch(Exception e) {
				// Falls back to toString when the exception has no message, so error is non-null
				// whenever anything was thrown, which is the test onPostExecute relies on.
				error = e.getMessage()!=null?e.getMessage():e.toString();
			}
			// The status is not checked before parsing, so non-200 bodies are parsed too. Each
			// subclass decides from statusCode. A request that threw has no stream and yields
			// null. The connection is released once the body is read.
			try {
				// parse runs here on the background thread, so the subclass implementations must
				// not touch the UI.
				return input!=null?parse(input):null;
			}
			finally {
				// client is null only when the type matched neither case and nothing was sent.
				if(client!=null)
					client.getConnectionManager().shutdown();
			}
		}
		
		public final void onPostExecute(Object result) {
			if(error!=null)
				ApiRequest.this.onError(error);
			else
				ApiRequest.this.onResult(statusCode, result);
		}
		
		/**
		 * Builds a new client for every request: 20 second connect timeout, at most 30
		 * connections, and Expect-Continue turned off so a POST body is sent without waiting for a
		 * 100 reply. https goes through HttpsSocketFactory on port 443.
		 */
		public static DefaultHttpClient createClient() {
			// sets up parameters
            HttpParams params = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(params, 20000);
            HttpConnectionParams.setTcpNoDelay(params, true);
            params.setParameter(ConnManagerPNames.MAX_TOTAL_CONNECTIONS, 30);
            ConnManagerParams.setMaxConnectionsPerRoute(params,
                    new ConnPerRouteBean(30));
            params.setParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, false);
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            
            // registers schemes for both http and https
            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory
                            .getSocketFactory(), 80));
            
            registry.register(new Scheme("https", 
            			new HttpsSocketFactory(), 443));
            
            ClientConnectionManager manager = new SingleClientConnManager(
                    params, registry);
            
            return new DefaultHttpClient(manager, params);
		}
		
		public final InputStream doGet(String url) throws IOException {
			client = createClient();
			
			HttpGet get = new HttpGet(url);

			// Headers are chosen by comparing the url with the configured base url: exact matches
			// for fixed endpoints, contains for urls that carry a query or path suffix. A url
			// matching no branch is sent with no Authorization header.
			String base = context.getString(R.string.health_service_base_url);
			if(url.equals(base + "autocita/sacylconecta/ticket")){
				// Reads the shared app state, so patient and selectedType must be set before this
				// url is requested.
				AppState state = AppState.Holder.instance;
				PatientData patient = state.patient;
				String codIllness = state.selectedType;
				get.setHeader("Authorization", context.getString(R.string.kAuthorizationAutoCitaCovi));
				get.setHeader("cipa", patient.getCip());
				// The illnessCode header is added only when selectedType is non-empty.
				if (!(codIllness.isEmpty())){
					get.setHeader("illnessCode",codIllness);
				}
			} else if(url.contains(base + "WSAlertasConnecta/GetMensajes?tipoMensaje=")){
				get.setHeader("Authorization", "token <ALERTS_API_TOKEN>");
			}else if(url.contains(base + "WSCitaMotivosConsulta/GetMotivosCita/")){
				get.setHeader("Authorization", "token <REASONS_API_TOKEN>");
			} else if(url.contains(base + "EllaViaMovil.svc/")){
				get.setHeader("Authorization", "token <APPOINTMENTS_API_TOKEN>");
			}else if(url.equals(base + "COVI/api/obtenerToken")){
				AppState state = AppState.Holder.instance;
				PatientData patient = state.patient;
				get.setHeader("Authorization", "token <COVID_API_TOKEN>");
				get.setHeader("cipa", patient.getCip());

			} else if(url.equals(base + "WSAlertasConnecta/GetCitasAlarma")){
				get.setHeader("Authorization", "token <ALERTS_API_TOKEN>");
			}

			HttpResponse resp = client.execute(get);
			statusCode = resp.getStatusLine().getStatusCode();

			// The stream is returned unread; doInBackground parses it before the finally block
			// shuts the client down.
			return resp.getEntity().getContent();
		}
		
		public final InputStream doPost(String url, String json) throws IOException {
			client = createClient();
			
			HttpPost post = new HttpPost(url);
			try {
				// Every POST gets this same Authorization header, whatever its url.
				post.setHeader("Authorization", "token <APPOINTMENTS_API_TOKEN>");
			}
			catch(Exception e) {}
			// The JSON text is sent as UTF-8 with an application/json content type.
			StringEntity s = new StringEntity(json, HTTP.UTF_8);
			s.setContentType("application/json");
			post.setEntity(s);
			
			HttpResponse resp = client.execute(post);
			statusCode = resp.getStatusLine().getStatusCode();
			
			return resp.getEntity().getContent();
		}
	}

	public final void executeGet(String url) {
		execute(HttpTask.TYPE_GET, url, null);
	}
	
	/**
	 * Each call creates a new task because an AsyncTask can run only once; data is ignored for
	 * GET.
	 */
	public final void execute(int type, String url, String data) {
		HttpTask task = new HttpTask(url, data, type);
		task.execute();
	}

	/**
	 * Returns null if reading fails, the text is not JSON, or the top level is not an object, so
	 * callers treat null as an unparsed reply.
	 */
	public static JSONObject parseJson(InputStream result) {
		JSONObject obj=null;
		
		try {
			String jsonString=readStream(result);
			obj = new JSONObject(jsonString);
		}
		catch(JSONException | IOException e) {
			e.printStackTrace();
		}
		return obj;
	}
	
	public static String readStream(InputStream result) throws IOException {
		// Lines are rejoined with "\n", so a body "a\r\nb" becomes "a\nb\n"; the stream is not
		// closed here.
		BufferedReader reader = new BufferedReader(new InputStreamReader(result));
		StringBuilder sb = new StringBuilder();
		String line = null;
		
		while ((line = reader.readLine()) != null) {
			sb.append(line + "\n");
		}
		return sb.toString();
	}
}
