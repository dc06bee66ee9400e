/*
 * Reads this app's package info through PackageManager and caches the version code as text and the
 * version name under the object's lock. A static helper derives an app id string from fields of a
 * c_2. A failed lookup only logs a warning and yields null, which leaves the cached fields
 * unchanged.
 */
package instanceid;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import c5.c_2;

import javax.annotation.concurrent.GuardedBy;

public final class PackageInfoCache {

    public final Context context;
    @GuardedBy("this")
    public int state;
    @GuardedBy("this")
    public String versionCodeText;
    @GuardedBy("this")
    public String versionName;
    @GuardedBy("this")
    public int lastVersion;

    public PackageInfoCache(Context context) {
        this.state = 0;
        this.context = context;
    }

    public static String extractAppId(c_2 app) {
        String appId;
        String fullId;
        String[] parts;
        String segment;
        boolean empty;
        app.a();
        // A non-null c.e wins outright. Otherwise c.b is returned as it is unless it starts with
        // "1:".
        appId = app.c.e;
        if (appId != null) {
            return appId;
        }
        app.a();
        fullId = app.c.b;
        if (!fullId.startsWith("1:")) {
            return fullId;
        }
        // The id is the second colon-separated segment, so "1:123:android:abc" gives "123". For
        // "1:", split drops trailing empty strings and leaves ["1"], so the method returns null.
        parts = fullId.split(":");
        if (parts.length < 2) {
            return null;
        }
        segment = parts[1];
        empty = segment.isEmpty();
        return empty ? null : segment;
    }

    public final PackageInfo getPackageInfo(String packageName) {
        PackageInfo packageInfo = null;
        PackageManager pm = this.context.getPackageManager();
        try {
            packageInfo = pm.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException exception) {
            String exceptionText = String.valueOf(exception);
            int length = exceptionText.length();
            // The capacity 23 is the length of "Failed to find package ". The warning is the only
            // trace of the failure, and the method returns null.
            Log.w("FirebaseInstanceId", new StringBuilder(length + 23).append("Failed to find package ").append(exceptionText).toString());
        }
        return packageInfo;
    }

    public final synchronized void loadVersionInfo() {
        String packageName = this.context.getPackageName();
        PackageInfo pi = this.getPackageInfo(packageName);
        boolean avail = pi != null;
        if (avail) {
            // The int versionCode is stored as decimal text. On a null lookup both cached fields
            // keep their earlier values.
            this.versionCodeText = Integer.toString(pi.versionCode);
            this.versionName = pi.versionName;
        }
    }
}
