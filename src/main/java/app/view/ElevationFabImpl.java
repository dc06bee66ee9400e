package app.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.StateListAnimator;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.floatingactionbutton.d_2;

import java.util.ArrayList;

public final class ElevationFabImpl extends d_2 {
    /**
     * Holds the last animator this class installed. j() rebuilds only while the view's animator is
     * still this one (initially null), so an animator set elsewhere is left in place.
     */
    public StateListAnimator stateAnimator;

    public ElevationFabImpl(FloatingActionButton floatingActionButton, FloatingActionButton.b_2 delegate) {
        super(floatingActionButton, delegate);
    }

    @Override // com.google.android.material.floatingactionbutton.d_2
    public final float e() {
        return this.q.getElevation();
    }

    @Override // com.google.android.material.floatingactionbutton.d_2
    public final void f(Rect rect) {
        if (((FloatingActionButton.b_2) this.r).this$0.l) {
            super.f(rect);
        } else {
            int padding = 0;
            if (b && this.q.getSizeDimension() < 0) {
                padding = (0 - this.q.getSizeDimension()) / 2;
            }
            rect.set(padding, padding, padding, padding);
        }
    }

    @Override // com.google.android.material.floatingactionbutton.d_2
    public final void g() {
    }

    @Override // com.google.android.material.floatingactionbutton.d_2
    public final void h() {
        n();
        throw null;
    }

    @Override // com.google.android.material.floatingactionbutton.d_2
    public final void i(int[] drawableState) {
        if (Build.VERSION.SDK_INT != 21) {
            return;
        }
        if (!this.q.isEnabled()) {
            this.q.setElevation(0.0f);
            this.q.setTranslationZ(0.0f);
            return;
        }
        this.q.setElevation(this.d);
        if (this.q.isPressed()) {
            this.q.setTranslationZ(this.f);
        } else if (this.q.isFocused() || this.q.isHovered()) {
            this.q.setTranslationZ(this.e);
        } else {
            this.q.setTranslationZ(0.0f);
        }
    }

    @Override // com.google.android.material.floatingactionbutton.d_2
    public final void j(float elevation, float hoverTranslationZ, float pressTranslationZ) {
        int i = Build.VERSION.SDK_INT;
        if (i == 21) {
            // On API 21, refreshing the drawable state routes the new values through i().
            this.q.refreshDrawableState();
        } else if (this.q.getStateListAnimator() == this.stateAnimator) {
            StateListAnimator stateListAnimator = new StateListAnimator();
            // A StateListAnimator runs the first entry whose states match, so insertion order
            // decides precedence. Keep these in this order.
            stateListAnimator.addState(d_2.C, createElevationAnimator(elevation, pressTranslationZ));
            stateListAnimator.addState(d_2.D, createElevationAnimator(elevation, hoverTranslationZ));
            stateListAnimator.addState(d_2.E, createElevationAnimator(elevation, hoverTranslationZ));
            stateListAnimator.addState(d_2.F, createElevationAnimator(elevation, hoverTranslationZ));
            AnimatorSet animatorSet = new AnimatorSet();
            ArrayList arrayList = new ArrayList();
            // Elevation is set instantly (0 ms) before the translation steps run in sequence.
            arrayList.add(ObjectAnimator.ofFloat(this.q, "elevation", elevation).setDuration(0L));
            // On API 22 to 24, translation Z first animates for 100 ms to its current value and
            // then 100 ms to 0. Other levels go straight to 0.
            if (i >= 22 && i <= 24) {
                FloatingActionButton floatingActionButton = this.q;
                arrayList.add(ObjectAnimator.ofFloat(floatingActionButton, View.TRANSLATION_Z, floatingActionButton.getTranslationZ()).setDuration(100L));
            }
            arrayList.add(ObjectAnimator.ofFloat(this.q, View.TRANSLATION_Z, 0.0f).setDuration(100L));
            animatorSet.playSequentially((Animator[]) arrayList.toArray(new Animator[0]));
            animatorSet.setInterpolator(d_2.x);
            stateListAnimator.addState(d_2.G, animatorSet);
            // This entry drops both elevation and translation Z to 0.
            stateListAnimator.addState(d_2.H, createElevationAnimator(0.0f, 0.0f));
            this.stateAnimator = stateListAnimator;
            this.q.setStateListAnimator(stateListAnimator);
        }
        if (needsCompatPadding()) {
            n();
            throw null;
        }
    }

    /**
     * Elevation jumps at once while translation Z animates over 100 ms. Both start together with
     * the shared interpolator.
     */
    public final AnimatorSet createElevationAnimator(float elevation, float translationZ) {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(ObjectAnimator.ofFloat(this.q, "elevation", elevation).setDuration(0L)).with(ObjectAnimator.ofFloat(this.q, View.TRANSLATION_Z, translationZ).setDuration(100L));
        animatorSet.setInterpolator(d_2.x);
        return animatorSet;
    }

    @Override // com.google.android.material.floatingactionbutton.d_2
    public final void l() {
    }

    @Override // com.google.android.material.floatingactionbutton.d_2
    public final void m() {
    }

    /**
     * Uses the same two conditions that make f() delegate to super or pad the rect.
     */
    public final boolean needsCompatPadding() {
        return ((FloatingActionButton.b_2) this.r).this$0.l || (b && this.q.getSizeDimension() < 0);
    }
}
