/*
 * Handles appointment service replies by requestCode: 301 lists appointments, 302 confirms a
 * cancellation, 303 reports a generic success, 304 reports no action, 305 returns one appointment
 * and 306 returns out-of-hours details. cancel builds its own url and sends a GET; for the other
 * codes the public url, requestCode and listener must be set before sending. A 200 reply whose
 * "Resultado" is "0" goes to the matching listener method and resets retries. A null parse or a
 * non-200 status goes through fail, which re-sends the stored url once and reports afterwards,
 * while any other "Resultado" goes straight to onFailure with the service's "Mensaje".
 */
package api;

import android.content.Context;

import com.ellavia.R;

import app.health.model.Appointment;
import app.health.model.PatientData;

import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AppointmentRequest extends ApiRequest {

	/**
	 * fail re-sends this url, always as a GET; if it is null, no retry is made.
	 */
	public String url;
	/**
	 * Counts re-sends. It is reset to 0 on success or after a failure is reported, so each new
	 * failure sequence gets one retry.
	 */
	public int retries=0;

	public AppointmentRequest(Context context) {
		super(context);
	}

	public interface AppointmentListener extends Callback {
		
		/**
		 * Called when the requested action was performed.
		 */
		void onSuccess();
		
		/**
		 * Called when the appointment has been obtained.
		 * 
		 * @param appointment the appointment {@link Appointment}.
		 */
		void onAppointment(Appointment appointment);
		
		/**
		 * Called when the appointments have been obtained.
		 * 
		 * @param appointments A list of {@link Appointment} items.
		 */
		@SuppressWarnings("rawtypes")
		void onAppointments(ArrayList appointments);

		void onCancelled();
		
		/**
		 * Called with the out-of-hours information.
		 * 
		 * @param ddi the ddi
		 * @param outOfHours the "FueraHorario" value
		 */
		void onOutOfHours(String ddi, String outOfHours);

		void onNoAction();
	}

	/**
	 * Returns silently when offline, with no callback. Otherwise it builds the release url from
	 * the patient's cip and health centre code and the appointment's code.
	 */
	public final void cancel(PatientData patient, Appointment deleteAppointment) {
		if(!isOnline()) {
			return;
		}
		listener = null; // the response is not reported to any listener
		requestCode = 301;
		// The values are inserted with %s, so a null field becomes the text "null" in the url.
		url = String.format(context.getString(R.string.health_service_base_url) + "EllaViaMovil.svc/LiberaCita?CIP=%s&Cod_Cita=%s&Cod_Centro=%s&Cod_Comunidad=%s",
				patient.cip,
				deleteAppointment.appointmentCode,
				patient.healthCenterCode,
				"SACYL");
		executeGet(url);
	}

	/** On result the request.
	 * @param statusCode the HTTP status code
	 * @param result the parsed response */
	@SuppressWarnings("unchecked")
	@Override
	public final void onResult(int statusCode, Object result) {

		// Only a 200 status reaches the JSON branches. A 200 with a request code not listed below
		// does nothing, and any other status with a listener goes to fail with "-2".
		if (statusCode == 200){
			switch (requestCode) {

			// appointments list
			case 301: {
				JSONObject obj = (JSONObject) result;

				try {
					// "Resultado" values "111" and "99" are delivered as an empty list, not as
					// failures.
					if(obj!=null && obj.getString("Resultado").equals("0")) {
						ArrayList<Appointment> appointments = new ArrayList<Appointment>();
						try {
							// Items for which Appointment.parse returns null are skipped. If a
							// later item throws, the items parsed before it are still delivered.
							JSONArray appts = obj.getJSONArray("Citas");
							for(int i=0;i<appts.length();i++) {
								Appointment a = Appointment.parse(appts.getJSONObject(i));
								if(a!=null)
									appointments.add(a);
							}
						}
						catch(JSONException e) {
							e.printStackTrace();
						}
						retries=0;
						((AppointmentListener) listener).onAppointments(appointments);
						return;
					}else if(obj!=null && obj.getString("Resultado").equals("111")){
						retries=0;
						((AppointmentListener) listener).onAppointments(new ArrayList<Appointment>());
						return;
					}else if(obj!=null && obj.getString("Resultado").equals("99")){
						retries=0;
						((AppointmentListener) listener).onAppointments(new ArrayList<Appointment>());
						return;
					}
					else if(obj==null)
						fail(this.requestCode, "-1", null);
					else
						listener.onFailure(this.requestCode, obj.getString("Resultado"), obj.getString("Mensaje"));
				}
				catch(Exception e) {
					e.printStackTrace();
				}
				return;
			}
			case 302: {
				// With no listener, the reply is dropped with no retry.
				if(listener == null) return;
				JSONObject obj = (JSONObject) result;
				try {
					if(obj!=null && obj.getString("Resultado").equals("0")) {
						retries=0;
						((AppointmentListener) listener).onCancelled();
						return;
					}
					else if(obj==null)
						fail(this.requestCode, "-1", null);
					else
						listener.onFailure(this.requestCode, obj.getString("Resultado"), obj.getString("Mensaje"));
				}
				catch(JSONException e) {
					e.printStackTrace();
				}
				return;
			}
			case 303: {
				if(listener == null) return;
				JSONObject obj = (JSONObject) result;
				try {
					if(obj!=null && obj.getString("Resultado").equals("0")) {
						retries=0;
						((AppointmentListener) listener).onSuccess();
						return;
					}
					else if(obj==null)
						fail(this.requestCode, "-1", null);
					else
						listener.onFailure(this.requestCode, obj.getString("Resultado"), obj.getString("Mensaje"));
				}
				catch(JSONException e) {
					e.printStackTrace();
				}
				return;
			}
			// single appointment
			case 305: {
				if(listener == null) return;
				JSONObject obj = (JSONObject)result;
				try {
					if(obj!=null && obj.getString("Resultado").equals("0")) {
						// If "Cita" is missing or cannot be parsed, the listener receives an empty
						// Appointment rather than a failure.
						Appointment appointment = new Appointment();
						try {
							JSONObject appt = obj.getJSONObject("Cita");
							Appointment a = Appointment.parse(appt);
							if(a!=null)
								appointment = a;	
						}
						catch(JSONException e) {
							e.printStackTrace();
						}
						retries=0;
						((AppointmentListener) listener).onAppointment(appointment);
						return;
					}
					else if(obj!=null) 
						listener.onFailure(this.requestCode, obj.getString("Resultado"), obj.getString("Mensaje"));
					else
						fail(this.requestCode, "-1", null);
				}
				catch(Exception e) {
					e.printStackTrace();
				}
				return;
			}
			// out-of-hours information
			case 306:{
				if(listener == null) return;
				JSONObject obj = (JSONObject)result;
				try{
					if(obj!=null && obj.getString("Resultado").equals("0")) {

						retries=0;
						// A missing "DDI" or "FueraHorario" throws; the exception is logged and no
						// callback is made.
						String ddi=obj.getString("DDI");
						String foraHorario= obj.getString("FueraHorario");
						((AppointmentListener) listener).onOutOfHours(ddi,foraHorario);
						return;
					}
					else if(obj!=null)
						listener.onFailure(this.requestCode, obj.getString("Resultado"), obj.getString("Mensaje"));
					else
						fail(this.requestCode, "-1", null);
				}catch(Exception e) {
					e.printStackTrace();
				}
				return;
			}
			case 304:{
				if(listener == null) return;
				JSONObject obj = (JSONObject)result;
				try{
					if(obj!=null && obj.getString("Resultado").equals("0")) {
						retries=0;

						((AppointmentListener) listener).onNoAction();
						return;
					}
					else if(obj!=null)
						listener.onFailure(this.requestCode, obj.getString("Resultado"), obj.getString("Mensaje"));
					else
						fail(this.requestCode, "-1", null);
				}catch(JSONException e) {
					e.printStackTrace();
				}
				return;
			}
			}
		}
		else if(listener != null)
			fail(this.requestCode, "-2", null);
	}

	/**
	 * Exceptions raised during the send report "-3" at once, with no retry.
	 */
	@Override
	public final void onError(String errorMessage) {
		if(listener!=null)
			listener.onFailure(requestCode, "-3", null);	
	}

	@Override
	public final Object parse(InputStream result) {
		return parseJson(result);
	}

	/**
	 * Retries the stored request once, then reports the failure.
	 *
	 * @param requestCode the request code
	 * @param errCode the err code
	 * @param errMessage the err message
	 */
	public final void fail(int requestCode, String errCode, String errMessage) {
		// First call: retries 0 is below 1, so the url is re-sent and retries becomes 1. If that
		// reply fails too, retries is no longer below 1, so it resets to 0 and onFailure is
		// called. An empty url uses up the retry without sending anything.
		if(url!=null && retries<1) {
			if(url.length()>0) {
				executeGet(url);
			}
			retries=retries+1;
		}
		else {
			retries=0;
			listener.onFailure(requestCode, errCode, errMessage);
		}
	}
}
