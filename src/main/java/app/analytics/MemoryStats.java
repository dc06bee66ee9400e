/*
 * Reads the device's current memory figures by having the ActivityManager service fill a new
 * MemoryInfo, which is then returned.
 */
package app.analytics;

import android.app.ActivityManager;
import android.content.Context;

public final class MemoryStats {
    public static ActivityManager.MemoryInfo getMemoryInfo(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        return memoryInfo;
    }
}
