package util;

import android.app.KeyguardManager;
import android.content.Context;

/**
 * isDeviceSecure is also called isSecure and isSecurityEnabled by older callers.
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
