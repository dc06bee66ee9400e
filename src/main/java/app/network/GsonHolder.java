/*
 * Lazily creates one shared Gson, under a class lock, that serializes and deserializes only fields
 * marked with the Expose annotation.
 */
package app.network;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public final class GsonHolder {
	public static Gson gson;

	public static Gson getGson() {
		synchronized (GsonHolder.class) {
			if (gson == null) {
				GsonBuilder builder = new GsonBuilder();
				// Only @Expose fields get (de)serialized.
				builder.excludeFieldsWithoutExposeAnnotation();
				gson = builder.create();
			}
		}
		return gson;
	}
}
