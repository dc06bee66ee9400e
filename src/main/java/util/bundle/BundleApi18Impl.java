/*
 * Forwards a binder to Bundle.putBinder, which Android added in API level 18.
 */
package util.bundle;

import android.os.Bundle;
import android.os.IBinder;

public final class BundleApi18Impl {
    public static final void putBinder(Bundle bundle, String key, IBinder binder) {
        bundle.putBinder(key, binder);
    }
}
