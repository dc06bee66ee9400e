/*
 * Identifies patients through the health service and keeps two local caches: the identification
 * field definitions, stored under the Campos preference key, and the patients themselves, keyed by
 * CIP. The static cache helpers write JSON strings through StorageUtils and rebuild model objects
 * on read, dropping entries that fail to parse. getPatients(Context, Patient, ...) reads the
 * cached fields to build query parameters from the patient's values, and the String overload then
 * issues the GET. didFinishLoading parses the response and delivers it through didReceivePatients
 * or a didFail code, with one retry for null bodies and non-200 statuses.
 */
package com.ellavia.handlers;

import android.content.Context;

import com.ellavia.R;
import com.ellavia.common.StorageUtils;
import com.ellavia.datamodel.Patient;
import com.ellavia.datamodel.PatientIdField;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PatientsHandler extends BaseHandler {

	public interface PatientsHandlerListener extends BaseHandlerListener {
		void didReceivePatients(List<Patient> list);
	}

	public static final String kFieldsKey = "Campos";
	public static final String kPatientsKey = "Pacientes";
	public static final String kResultKey = "Resultado";
	public static final String kCorrectResult = "0";
	private String savedUrl;

	private int errorCount = 0;

	public PatientsHandler(Context context) {
		super(context);
	}

	/**
	 * Wraps the fields as an object holding a Campos array, the same shape that
	 * retrieveFieldsFromCache reads back. If any field's JSON string fails to parse, nothing is
	 * saved.
	 */
	public static void saveFieldsIntoCache(Context context, List<PatientIdField> fields) {
		JSONObject jsonResult = new JSONObject();

		JSONArray jsonArray = new JSONArray();
		try {
			for (PatientIdField field : fields) {
				JSONObject fieldObject = new JSONObject(field.getJsonString());
				jsonArray.put(fieldObject);
			}
			jsonResult.put(kFieldsKey, jsonArray);

			StorageUtils.saveToUserPreferences(context, kFieldsKey, jsonResult.toString());

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns an empty list when nothing is stored or the stored JSON is malformed. If an element
	 * of the array is bad, the entries before it are kept.
	 */
	public static List<PatientIdField> retrieveFieldsFromCache(Context context) {
		List<PatientIdField> result = new ArrayList<>();
		String jsonString = StorageUtils.retrieveFromUserPreferences(context, kFieldsKey);

		if (jsonString != null) {
			try {
				JSONObject jsonObject = new JSONObject(jsonString);
				JSONArray fields = jsonObject.getJSONArray(kFieldsKey);
				for (int i = 0; i < fields.length(); i++) {
					PatientIdField patientIdField =
							PatientIdField.patientIdFieldFromJsonObject(fields.getJSONObject(i));

					if (patientIdField != null) {
						result.add(patientIdField);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public static void savePatientIntoCache(Context context, Patient patient) {
		// An existing entry for the same CIP is left untouched, so saving a patient again does not
		// overwrite the cached copy.
		if (StorageUtils.retrieveFromPatientsPrefs(context, patient.getCip()) == null) {
			StorageUtils.saveToPatientsPrefs(context, patient.getCip(), patient.getJsonString());
		}
	}

	public static void removePatientFromCache(Context context, Patient patient) {
		StorageUtils.removeFromPatientsPrefs(context, patient.getCip());
	}

	public static void removeAllPatientsFromCache(Context context) {
		StorageUtils.clearPatientsPrefs(context);
	}

	public static List<Patient> retrievePatientsFromCache(Context context) {
		List<Patient> result = new ArrayList<>();
		// Each stored string is parsed separately, so one corrupt entry is skipped without losing
		// the others.
		List<String> jsonStrings = StorageUtils.retrieveAllFromPatientsPrefs(context);

		for (String jsonString : jsonStrings) {
			try {
				Patient patient = Patient.patientFromJsonObject(new JSONObject(jsonString));
				if (patient != null) {
					result.add(patient);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public static int cachedPatientsLength(Context context) {
		return StorageUtils.patientsPrefsLength(context);
	}

	/**
	 * Without cached fields no parameters are added, and the request carries only Cod_Comunidad.
	 * For fields with ids A and B and values "1" and "x y", the part built is "&A=1&B=x+y".
	 */
	public void getPatients(Context context, Patient patient, PatientsHandlerListener listener) {
		String urlParamsPart = "";

		List<PatientIdField> fields = retrieveFieldsFromCache(context);

		for (PatientIdField field : fields) {
			try {
				urlParamsPart = urlParamsPart
						+ "&"
						+ field.getFieldId()
						+ "="
						+ URLEncoder.encode(patient.getValueForField(field.getFieldId()),"UTF-8");
			} catch (UnsupportedEncodingException e) {
				// UTF-8 is a standard charset, so this branch is not expected to run; a field that
				// failed here would simply be left out of the query.
				e.printStackTrace();
			}
		}

		getPatients(urlParamsPart, listener);
	}

	public void getPatients(String params, PatientsHandlerListener listener) {
		if (isInternetReachable()) {
			mListener = listener;
			mTag = 201;
			// params must already start with '&' and be URL-encoded, since it is appended verbatim
			// after the community code.
			savedUrl = String.format(mContext.getString(R.string.health_service_base_url) + "EllaViaMovil.svc/IdentificacionPaciente?Cod_Comunidad=%s%s", "SACYL", params);
			doGet(savedUrl);
		} else {
			if (listener != null) {
				listener.noInternetConnection();
			}
		}
	}

	private void deserializePatients(JSONObject jsonObject) {
		List<Patient> results = new ArrayList<>();

		try {
			JSONArray jsonPatients = jsonObject.getJSONArray(kPatientsKey);
			for (int i = 0; i < jsonPatients.length(); i++) {
				Patient patient = Patient.patientFromJsonObject(jsonPatients.getJSONObject(i));

				if (patient != null) {
					results.add(patient);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		((PatientsHandlerListener) mListener).didReceivePatients(results);
	}

	@Override
	protected Object treatInputStreamResultInBackground(InputStream data) {
		return convertStreamToJson(data);
	}

	@Override
	protected void didFinishLoading(Object data, int statusCode) {
		if (statusCode == 200) {

			JSONObject jsonResult = (JSONObject) data;

			try {
				// Success requires Resultado "0". Any other value, including the empty string
				// returned when the key is missing, goes to didFail without a retry.
				if ((jsonResult != null)
						&& jsonResult.optString(kResultKey).equals(kCorrectResult)) {
					errorCount = 0;
					deserializePatients(jsonResult);
				} else {
					if (jsonResult == null) {
						//Se ha podido conectar pero la respuesta es nula
						repeatCall(mTag, "-1");
					} else {
						String serverErrorResult = jsonResult.optString(kResultKey);
						mListener.didFail(mTag, serverErrorResult);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// A non-200 status gets one more attempt before failing with "-2".
			repeatCall(mTag, "-2");
		}
	}

	/**
	 * With errorCount 0 the saved GET is repeated once and errorCount becomes 1. A second failure
	 * resets it and reports errorCode, so a caller sees at most one retry per run.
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

	@Override
	protected void didFailedLoading(String encodedData, int statusCode) {
		// Transport failures are reported at once as "-3".
		mListener.didFail(mTag, "-3"); //Error de conexión
	}

}
