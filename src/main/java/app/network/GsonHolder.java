package app.network;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.Excluder;

public final class GsonHolder {
	public static Gson gson;

	public static Gson getGson() {
		synchronized (GsonHolder.class) {
			if (gson == null) {
				GsonBuilder builder = new GsonBuilder();
				// Cloned so the shared default excluder stays unchanged; only @Expose fields get
				// (de)serialized.
				Excluder clone = builder.excluder.clone();
				clone.requireExpose = true;
				builder.excluder = clone;
				gson = builder.create();
			}
		}
		return gson;
	}
}
