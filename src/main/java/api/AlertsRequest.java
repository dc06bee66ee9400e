package api;

import android.content.Context;

import app.health.model.ServiceMessage;

import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * onResult reads the public requestCode and url fields. Nothing in this class assigns them.
 */
public final class AlertsRequest extends ApiRequest {

	public String url;
	public int retries=0;
	
	public AlertsRequest(Context context) {
		super(context);
	}
	
	public interface AlertsListener extends Callback {
		/**
		 * Called when the alerts have been obtained.
		 * 
		 * @param alerts A list of {@link ServiceMessage} items.
		 */
		@SuppressWarnings("rawtypes")
		void onAlerts(ArrayList alerts);
	}

	@SuppressWarnings("unchecked")
	@Override
	public final void onResult(int statusCode, Object result) {
		
		// A non-200 status, a null body, or a "Resultado" other than "0" for 307 takes the retry
		// and "-2" below.
		switch (statusCode==200 ? requestCode : 0) {
		// alerts list
		case 307: {
			JSONObject obj = (JSONObject) result;
			if(obj!=null) {
				try {
					if(obj.getString("Resultado").equals("0")) {
						ArrayList<ServiceMessage> alerts = new ArrayList<ServiceMessage>();
						try {
							JSONArray appts = obj.getJSONArray("Avisos");
							for(int i=0;i<appts.length();i++) {
								ServiceMessage a = ServiceMessage.fromJson(appts.getJSONObject(i));
								if(a!=null)
									alerts.add(a);
							}
						}
						catch(JSONException e) {
							e.printStackTrace();
						}
						retries=0;
						((AlertsListener) listener).onAlerts(alerts);
						return;
					}
				}
				catch(JSONException e) {
					e.printStackTrace();
				}
			}
		}
		// Any other request code or status, and a 307 reply not taken above, re-GETs the
		// stored url once, then reports "-2". An empty url sends nothing but still uses up
		// the retry.
		default:
			if(listener!=null) {
				if(url!=null && retries<1) {
					if(url.length()>0) {
						executeGet(url);
					}
					retries=retries+1;
				}
				else {
					retries=0;
					listener.onFailure(this.requestCode, "-2", null);
				}
			}
		}
	}

	@Override
	public final void onError(String errorMessage) {
		if(listener!=null)
			listener.onFailure(requestCode, "-3", null);
	}

	@Override
	public final Object parse(InputStream result) {
		return parseJson(result);
	}

}
