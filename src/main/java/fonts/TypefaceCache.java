package fonts;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Typefaces loaded from the app's assets, each loaded once.
 */
public final class TypefaceCache {

	public static final TypefaceCache instance = new TypefaceCache();

	private final Map<String, Typeface> cache = new HashMap<>();

	/**
	 * The typeface of the asset at the given path, or null when it cannot be loaded.
	 */
	public synchronized Typeface getTypeface(Context context, String fontName) {
		Typeface typeface = cache.get(fontName);
		if (typeface == null) {
			try {
				typeface = Typeface.createFromAsset(context.getAssets(), fontName);
			} catch (RuntimeException e) {
				return null;
			}
			cache.put(fontName, typeface);
		}
		return typeface;
	}
}
