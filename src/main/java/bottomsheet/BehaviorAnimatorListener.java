/*
 * Copies each animated float from a ValueAnimator into behavior.h.c.j. It sets h.g and calls
 * invalidateSelf only when the value actually changed.
 */
package bottomsheet;

import android.animation.ValueAnimator;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import f4.f_2;

public final class BehaviorAnimatorListener implements ValueAnimator.AnimatorUpdateListener {

    public final BottomSheetBehavior behavior;

    public BehaviorAnimatorListener(BottomSheetBehavior behavior) {
        this.behavior = behavior;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        float value = (float)animation.getAnimatedValue();
        f_2 drawable = behavior.h;
        if (drawable != null) {
            f_2.b_2 state = drawable.c;
            // An unchanged value skips both the flag and the redraw.
            if (state.j != value) {
                state.j = value;
                drawable.g = true;
                drawable.invalidateSelf();
            }
        }
    }

}
