package b0;

import android.os.Bundle;
import android.os.IBinder;

public final class b_2 {
    /**
     * Static wrapper so callers can put a binder into a Bundle under key.
     */
    public static final void a(Bundle bundle, String key, IBinder binder) {
        bundle.putBinder(key, binder);
    }
}
