/*
 * Static helpers over one private shared preferences file, reached through AppContext.context.
 * Every key is formatted into a fixed prefix with Locale.US, so callers pass short names such as
 * initial_run_time.
 */
package app.analytics;

import android.content.SharedPreferences;

import java.util.Locale;

public final class SharedPrefs
{
	public static void remove(String key)
	{
		// Writes use apply, which updates the in-memory copy at once and persists later, so an
		// immediate read sees the new value.
		AppContext.context.getSharedPreferences("FLURRY_SHARED_PREFERENCES", 0).edit().remove(String.format(Locale.US, "com.flurry.sdk.%s", key)).apply();
	}

	public static void putLong(String key, long value)
	{
		SharedPreferences.Editor edit2 = AppContext.context.getSharedPreferences("FLURRY_SHARED_PREFERENCES", 0).edit();
		edit2.putLong(String.format(Locale.US, "com.flurry.sdk.%s", key), value);
		edit2.apply();
	}

	public static void putString(String key, String value)
	{
		SharedPreferences.Editor edit2 = AppContext.context.getSharedPreferences("FLURRY_SHARED_PREFERENCES", 0).edit();
		edit2.putString(String.format(Locale.US, "com.flurry.sdk.%s", key), value);
		edit2.apply();
	}

	public static int getInt(String key, int defaultValue)
	{
		return AppContext.context.getSharedPreferences("FLURRY_SHARED_PREFERENCES", 0).getInt(String.format(Locale.US, "com.flurry.sdk.%s", key), defaultValue);
	}

	public static long getLong(String key, long defaultValue)
	{
		// A missing key returns the given default; SessionManager passes Long.MIN_VALUE here to
		// detect a first run.
		return AppContext.context.getSharedPreferences("FLURRY_SHARED_PREFERENCES", 0).getLong(String.format(Locale.US, "com.flurry.sdk.%s", key), defaultValue);
	}

	public static String getString(String key, String defaultValue)
	{
		return AppContext.context.getSharedPreferences("FLURRY_SHARED_PREFERENCES", 0).getString(String.format(Locale.US, "com.flurry.sdk.%s", key), defaultValue);
	}
}
