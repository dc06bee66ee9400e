/*
 * Fetches the list of app entries for request code 312, reading the "Result" and "Message" keys.
 * On success, the ServiceEntry items are delivered through onApps. A null parse, a reply missing a
 * key, a non-200 status or an unhandled code goes through fail. fail re-sends the stored url once
 * as a POST with null data, then reports onFailure.
 */
package api;

import android.content.Context;

import app.health.model.ServiceEntry;

import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AppsRequest extends ApiRequest {

	public String url;
	public int retries=0;
	
	public AppsRequest(Context context) {
		super(context);
	}
	
	public interface AppsListener extends Callback {
		/**
		 * Called when the apps have been obtained successfully.
		 * 
		 * @param items Apps list, a list of {@link ServiceEntry} items.
		 */
		@SuppressWarnings("rawtypes")
		void onApps(ArrayList items);
	}

	@SuppressWarnings("unchecked")
	@Override
	public final void onResult(int statusCode, Object result) {
		if(statusCode == 200) {
			switch (requestCode) {
				// apps list
				case 312: {
					JSONObject obj = (JSONObject) result;
					try {
						// retries is reset before the list is built; a null entry from
						// ServiceEntry.fromJson is skipped.
						if(obj!=null && obj.getString("Result").equals("0")) {
							retries=0;
							ArrayList<ServiceEntry> items = new ArrayList<>();
							try {
								JSONArray apps = obj.getJSONArray("Apps");
								for(int i=0;i<apps.length();i++) {
									ServiceEntry entry = ServiceEntry.fromJson(apps.getJSONObject(i));
									if(entry!=null)
										items.add(entry);
								}
							}
							catch(JSONException e) {
								e.printStackTrace();
							}
							((AppsListener) listener).onApps(items);
							return;
						}
						else if(obj==null)
							fail(this.requestCode, "-1", null);
						else
							listener.onFailure(this.requestCode, obj.getString("Result"), obj.getString("Message"));
					}
					catch(JSONException e) {
						// A reply without "Result" (or a failure without "Message") fails as unparsed.
						e.printStackTrace();
						fail(this.requestCode, "-1", null);
					}
					return;
				}
				default:
					break;
			}
		}
		
		// Reached for a non-200 status or a request code other than 312.
		if(listener == null) return;
		fail(this.requestCode, "-2", null);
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

	public final void fail(int requestCode, String errCode, String errMessage) {
		// Only 312 is re-sent, as a POST with null data; any other code uses up the retry without
		// sending.
		if(url!=null && retries<1) {
			if(url.length()>0) {
				switch(requestCode) {
					case 312:
						execute(HttpTask.TYPE_POST, url, null);
						break;
				}
			}
			retries=retries+1;
		}
		else {
			retries=0;
			listener.onFailure(requestCode, errCode, errMessage);
		}
	}
}
