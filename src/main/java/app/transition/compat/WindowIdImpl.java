/*
 * Wraps the window id that a view reports at construction, so two wrappers are equal, with equal
 * hashes, when their window ids are equal.
 */
package app.transition.compat;

import android.view.View;
import android.view.WindowId;

public final class WindowIdImpl implements WindowIdCompat {
    public final WindowId windowId;

    public WindowIdImpl(View view) {
        windowId = view.getWindowId();
    }

    @Override
    public final boolean equals(Object o) {
        return o instanceof WindowIdImpl && ((WindowIdImpl) o).windowId.equals(windowId);
    }

    @Override
    public int hashCode() {
        return windowId.hashCode();
    }
}
