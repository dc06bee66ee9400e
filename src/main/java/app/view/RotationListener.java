package app.view;

import android.view.ViewTreeObserver;

import com.google.android.material.floatingactionbutton.d_2;

public final class RotationListener implements ViewTreeObserver.OnPreDrawListener {
    public final d_2 fab;

    /**
     * Stores the rotation in j and calls m() only when it differs from the stored value. Returning
     * true lets the draw pass continue.
     */
    @Override // android.view.ViewTreeObserver.OnPreDrawListener
    public final boolean onPreDraw() {
        d_2 fab = this.fab;
        float rotation = fab.q.getRotation();
        if (fab.j != rotation) {
            fab.j = rotation;
            fab.m();
        }
        return true;
    }

    public RotationListener(d_2 fab) {
        this.fab = fab;
    }
}
