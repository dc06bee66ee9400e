package bottomsheet;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import g0.k_2;

public final class BehaviorClickListener implements k_2 {

    public final BottomSheetBehavior behavior;
    public final int state;

    public BehaviorClickListener(BottomSheetBehavior behavior, int state) {
        this.behavior = behavior;
        this.state = state;
    }

    /**
     * Passes the state fixed at construction to behavior.C and always reports the action handled.
     */
    @Override
    public final boolean a(View widget) {
        behavior.C(state);
        return true;
    }

}
