/*
 * Stores string values in two private SharedPreferences files: a general one and a patient one.
 * Patient entries can also be removed one by one, cleared, listed or counted. Every write goes
 * through an editor and commit, so it is written before the method returns.
 */
package com.ellavia.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StorageUtils {

	private static final String kSharedPreferencesFile = "SharedPrefs";
	private static final String kPatientPrefsFile = "PatientPrefs";
	
	
	public static void saveToUserPreferences (Context ctx, String key, String value) {
		SharedPreferences sharedPref = ctx.getSharedPreferences(kSharedPreferencesFile, Context.MODE_PRIVATE);

		SharedPreferences.Editor ed = sharedPref.edit();
		ed.putString(key,value);
		ed.commit();
	}
	
	public static String retrieveFromUserPreferences (Context ctx, String key)  {
		
		String result = null ;		
		
		SharedPreferences prefs = ctx.getSharedPreferences(kSharedPreferencesFile, Context.MODE_PRIVATE);
		
		// Returns null when the key is absent; retrieveFromPatientsPrefs behaves the same way on
		// the patient file.
		result = prefs.getString(key, null);
		
		return result ;
	}
	
	public static void saveToPatientsPrefs (Context ctx, String key,String value) {
		
		
		SharedPreferences sharedPref = ctx.getSharedPreferences(kPatientPrefsFile, Context.MODE_PRIVATE);

		SharedPreferences.Editor ed = sharedPref.edit();
		ed.putString(key,value);
		ed.commit();
	}
	
	public static void removeFromPatientsPrefs (Context ctx, String key) {
		
		SharedPreferences sharedPref = ctx.getSharedPreferences(kPatientPrefsFile, Context.MODE_PRIVATE);
		
		SharedPreferences.Editor ed = sharedPref.edit();
		ed.remove(key);
		ed.commit();
	}
	
	public static void clearPatientsPrefs (Context ctx) {
		SharedPreferences sharedPref = ctx.getSharedPreferences(kPatientPrefsFile, Context.MODE_PRIVATE);
		
		SharedPreferences.Editor ed = sharedPref.edit();
		// Removes every key from the patient file and leaves the general file untouched.
		ed.clear() ;
		ed.commit();
	}
	
	public static String retrieveFromPatientsPrefs (Context ctx, String key)  {
		
		String result = null ;		
		
		SharedPreferences prefs = ctx.getSharedPreferences(kPatientPrefsFile, Context.MODE_PRIVATE);
		
		result = prefs.getString(key, null);
		
		return result ;
	}
	
	/**
	 * Returns only the values, in the map's unspecified order. Each value is cast to String, so a
	 * non-string value put in this file elsewhere would throw ClassCastException.
	 */
	public static List <String> retrieveAllFromPatientsPrefs (Context ctx)  {
		
		List <String> result = new ArrayList <String> () ;		
		
		SharedPreferences prefs = ctx.getSharedPreferences(kPatientPrefsFile, Context.MODE_PRIVATE);
		
		Map <String, ?> prefsMap = prefs.getAll();
		
		for (Map.Entry<String, ?> entry : prefsMap.entrySet()) {
			
			result.add((String)entry.getValue());
		}
		
		return result ;
	}
	
	/**
	 * Counts the keys in the patient file: 0 for an empty file, 2 after two distinct keys are
	 * saved.
	 */
	public static int patientsPrefsLength (Context ctx) {
		
		SharedPreferences prefs = ctx.getSharedPreferences(kPatientPrefsFile, Context.MODE_PRIVATE);
		
		Map <String, ?> prefsMap = prefs.getAll();
		
		if (prefsMap != null)
			return prefsMap.size();
		
		return 0 ;
	}

}
