package util;

import android.app.KeyguardManager;
import android.content.Context;

/**
 * Whether the device's lock screen is secure.
 */
public final class SecurityUtils {

	/**
	 * True when the device is locked with a PIN, pattern or password.
	 */
	public static boolean isDeviceSecure(Context context) {
		KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		return keyguardManager != null && keyguardManager.isDeviceSecure();
	}
}
