package b0;

import android.os.Bundle;
import android.util.Size;
import android.util.SizeF;

public final class c_2 {
    /**
     * Static wrappers storing a Size or SizeF in a Bundle under key.
     */
    public static final void a(Bundle bundle, String key, Size size) {
        bundle.putSize(key, size);
    }

    public static final void b(Bundle bundle, String key, SizeF sizeF) {
        bundle.putSizeF(key, sizeF);
    }
}
