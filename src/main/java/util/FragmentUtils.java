package util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values stored in "PatientPrefs" (the saved patients, keyed by CIPA).
 */
public final class FragmentUtils {

	private static final String PATIENT_PREFS = "PatientPrefs";

	/**
	 * The stored value, or null when there is none.
	 */
	public static String getSharedValue(Context context, String key) {
		return context.getSharedPreferences(PATIENT_PREFS, Context.MODE_PRIVATE).getString(key, null);
	}

	public static void removeSharedValue(Context context, String key) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PATIENT_PREFS, Context.MODE_PRIVATE).edit();
		editor.remove(key);
		editor.commit();
	}
}
