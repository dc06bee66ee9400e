/*
 * Posts a task and reads task lists. start checks connectivity, stores the listener, request code
 * 309, url and body, then POSTs the data. In onResult, code 309 with "Result" "0" calls onSuccess,
 * and code 310 builds PatientQuery items from "CitasAdministrativas" for onTasks. A null parse or
 * a non-200 status goes through fail, which re-POSTs the stored body once for 309. A reply missing
 * "Result" or "Message" is reported as "-1" with no retry.
 */
package api;

import android.content.Context;

import com.ellavia.R;

import app.health.model.PatientQuery;

import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class TaskRequest extends ApiRequest {

	public String url;
	public String body;
	public int retries=0;

	public TaskRequest(Context context) {
		super(context);
	}

	public interface TaskListener extends Callback {
		/**
		 * Called when the task has been saved successfully.
		 */
		void onSuccess();
		
		/**
		 * Called when the tasks have been obtained successfully.
		 * 
		 * @param tasks Tasks list, a list of {@link PatientQuery} items.
		 */
		@SuppressWarnings("rawtypes")
		void onTasks(ArrayList tasks);
	}

	/**
	 * When offline, only onNoNetwork is called and nothing is sent.
	 */
	public final void start(TaskListener listener, String data) {
		if(!isOnline()) {
			listener.onNoNetwork();
			return;
		}
		this.listener = listener;
		requestCode = 309;
		url = context.getString(R.string.health_service_base_url) + "EllaViaMovil.svc/InsertarTarea";
		// Kept so that fail can re-POST the same data.
		body = data;
		execute(HttpTask.TYPE_POST, url, data);
	}

	@Override
	public final void onResult(int statusCode, Object result) {
		if(statusCode == 200) {
			switch (requestCode) {
				// insert task
				case 309: {
					JSONObject obj = (JSONObject) result;
					try {
						// "Result" equal to "0" means success. A body without "Result" (or a failure
						// without "Message") throws JSONException, reported as "-1".
						if(obj!=null && obj.getString("Result").equals("0")) {
							retries=0;
							((TaskListener) listener).onSuccess();
							return;
						}
						else if(obj==null)
							fail(this.requestCode, "-1", null);
						else
							listener.onFailure(this.requestCode, obj.getString("Result"), obj.getString("Message"));
					}
					catch(JSONException e) {
						e.printStackTrace();
						listener.onFailure(this.requestCode, "-1", null);
					}
					return;
				}
				// task list
				case 310: {
					JSONObject obj = (JSONObject) result;
					try {
						if(obj!=null && obj.getString("Result").equals("0")) {
							// A null item from PatientQuery.fromJson is skipped, and a JSON error
							// partway through still delivers the items parsed before it.
							ArrayList<PatientQuery> tasks = new ArrayList<>();
							try {
								JSONArray items = obj.getJSONArray("CitasAdministrativas");
								for(int i=0;i<items.length();i++) {
									PatientQuery item = PatientQuery.fromJson(items.getJSONObject(i));
									if(item!=null)
										tasks.add(item);
								}
							}
							catch(JSONException e) {
								e.printStackTrace();
							}
							retries=0;
							((TaskListener) listener).onTasks(tasks);
							return;
						}
						else if(obj==null)
							fail(this.requestCode, "-1", null);
						else
							listener.onFailure(this.requestCode, obj.getString("Result"), obj.getString("Message"));
					}
					catch(JSONException e) {
						e.printStackTrace();
						listener.onFailure(this.requestCode, "-1", null);
					}
					return;
				}
				default:
					break;
			}
		}
		
		// Reached for a non-200 status or a request code other than 309 and 310.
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
		// Only 309 is re-sent, with the stored body; for 310 the retry is counted but nothing is
		// sent. Once retries reaches 1, the next failure resets it to 0 and reports the failure.
		if(url!=null && retries<1) {
			if(url.length()>0) {
				switch(requestCode) {
					case 309:
						execute(HttpTask.TYPE_POST, url, body);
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
