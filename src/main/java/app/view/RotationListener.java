package app.view;

import android.view.ViewTreeObserver;

import com.google.android.material.floatingactionbutton.FloatingActionButtonImpl;

public final class RotationListener implements ViewTreeObserver.OnPreDrawListener {
    public final FloatingActionButtonImpl fab;

    /**
     * Stores the view's rotation in fab.rotation and calls updateFromViewRotation() only when it differs
     * from the stored value. Returning true lets the draw pass continue.
     */
    @Override
    public final boolean onPreDraw() {
        float rotation = fab.view.getRotation();
        if (fab.rotation != rotation) {
            fab.rotation = rotation;
            fab.updateFromViewRotation();
        }
        return true;
    }

    public RotationListener(FloatingActionButtonImpl fab) {
        this.fab = fab;
    }
}
