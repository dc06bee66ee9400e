/*
 * Wraps Bundle.putSize and putSizeF, both added to Android in API level 21, as static calls that
 * take the bundle first.
 */
package util.bundle;

import android.os.Bundle;
import android.util.Size;
import android.util.SizeF;

public final class BundleApi21Impl {
    public static final void putSize(Bundle bundle, String key, Size size) {
        bundle.putSize(key, size);
    }

    public static final void putSizeF(Bundle bundle, String key, SizeF sizeF) {
        bundle.putSizeF(key, sizeF);
    }
}
