/*
 * Drives a floating action button's shadow through the platform's elevation and translationZ. On
 * API 21, onDrawableStateChanged sets both values directly each time the drawable state changes,
 * and onElevationsChanged triggers that path. On other versions, onElevationsChanged builds a
 * StateListAnimator from createElevationAnimator pieces and installs it. getPadding and
 * shouldAddPadding test the same two conditions, and the rotation, translation and drawable-jump
 * hooks do nothing.
 */
package app.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.StateListAnimator;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.floatingactionbutton.FloatingActionButtonImpl;
import com.google.android.material.shadow.ShadowViewDelegate;

import java.util.ArrayList;
import java.util.List;

public final class ElevationFabImpl extends FloatingActionButtonImpl {
    /**
     * Holds the last animator this class installed. onElevationsChanged() rebuilds only while the view's animator is
     * still this one (initially null), so an animator set elsewhere is left in place.
     */
    public StateListAnimator stateAnimator;

    public ElevationFabImpl(FloatingActionButton floatingActionButton, ShadowViewDelegate delegate) {
        super(floatingActionButton, delegate);
    }

    @Override
    public final float getElevation() {
        // Reads the live elevation from the view rather than the stored elevation field, so the
        // value reflects any running animation.
        return this.view.getElevation();
    }

    @Override
    public final void getPadding(Rect rect) {
        // With compat padding on, the superclass fills the rect.
        if (this.shadowViewDelegate.isCompatPaddingEnabled()) {
            super.getPadding(rect);
        } else {
            int padding = 0;
            // Pads each side by half the negated size dimension, so a size of -10 gives 5;
            // otherwise every side is 0.
            if (ensureMinTouchTargetSize && this.view.getSizeDimension() < 0) {
                padding = (0 - this.view.getSizeDimension()) / 2;
            }
            rect.set(padding, padding, padding, padding);
        }
    }

    @Override
    public final void jumpDrawableToCurrentState() {
    }

    @Override
    public final void onCompatShadowChanged() {
        updatePadding();
        throw null;
    }

    @Override
    public final void onDrawableStateChanged(int[] drawableState) {
        // On other API levels the StateListAnimator installed by onElevationsChanged handles state
        // changes instead.
        if (Build.VERSION.SDK_INT != 21) {
            return;
        }
        if (!this.view.isEnabled()) {
            this.view.setElevation(0.0f);
            this.view.setTranslationZ(0.0f);
            return;
        }
        this.view.setElevation(this.elevation);
        // Pressed is checked first, so a button that is both pressed and focused gets the pressed
        // translationZ.
        if (this.view.isPressed()) {
            this.view.setTranslationZ(this.pressedTranslationZ);
        } else if (this.view.isFocused() || this.view.isHovered()) {
            this.view.setTranslationZ(this.hoveredFocusedTranslationZ);
        } else {
            this.view.setTranslationZ(0.0f);
        }
    }

    @Override
    public final void onElevationsChanged(float elevation, float hoverTranslationZ, float pressTranslationZ) {
        if (Build.VERSION.SDK_INT == 21) {
            // On API 21, refreshing the drawable state routes the new values through onDrawableStateChanged().
            this.view.refreshDrawableState();
        } else if (this.view.getStateListAnimator() == this.stateAnimator) {
            StateListAnimator stateListAnimator = new StateListAnimator();
            // StateListAnimator uses the first state set that matches, so pressed must come before
            // hovered and focused, and the broad enabled and empty entries come last.
            stateListAnimator.addState(PRESSED_ENABLED_STATE_SET, createElevationAnimator(elevation, pressTranslationZ));
            stateListAnimator.addState(HOVERED_FOCUSED_ENABLED_STATE_SET, createElevationAnimator(elevation, hoverTranslationZ));
            stateListAnimator.addState(FOCUSED_ENABLED_STATE_SET, createElevationAnimator(elevation, hoverTranslationZ));
            stateListAnimator.addState(HOVERED_ENABLED_STATE_SET, createElevationAnimator(elevation, hoverTranslationZ));
            AnimatorSet animatorSet = new AnimatorSet();
            List<Animator> animators = new ArrayList<>();
            // For a plain enabled state, elevation is set at once, then translationZ returns to 0
            // over 100 ms.
            animators.add(ObjectAnimator.ofFloat(this.view, "elevation", elevation).setDuration(0L));
            if (Build.VERSION.SDK_INT >= 22 && Build.VERSION.SDK_INT <= 24) {
                // On API 22 to 24 this first adds a 100 ms step to the translationZ the view had
                // when the animator was built, which delays the drop to 0.
                animators.add(ObjectAnimator.ofFloat(this.view, View.TRANSLATION_Z, this.view.getTranslationZ()).setDuration(100L));
            }
            animators.add(ObjectAnimator.ofFloat(this.view, View.TRANSLATION_Z, 0.0f).setDuration(100L));
            animatorSet.playSequentially(animators.toArray(new Animator[0]));
            animatorSet.setInterpolator(ELEVATION_ANIM_INTERPOLATOR);
            stateListAnimator.addState(ENABLED_STATE_SET, animatorSet);
            // Matches disabled buttons, where elevation and translationZ both go to 0.
            stateListAnimator.addState(EMPTY_STATE_SET, createElevationAnimator(0.0f, 0.0f));
            this.stateAnimator = stateListAnimator;
            this.view.setStateListAnimator(stateListAnimator);
        }
        if (shouldAddPadding()) {
            updatePadding();
            throw null;
        }
    }

    public final AnimatorSet createElevationAnimator(float elevation, float translationZ) {
        AnimatorSet animatorSet = new AnimatorSet();
        // Elevation jumps through a zero-length animation while translationZ animates over 100 ms
        // alongside it.
        animatorSet.play(ObjectAnimator.ofFloat(this.view, "elevation", elevation).setDuration(0L)).with(ObjectAnimator.ofFloat(this.view, View.TRANSLATION_Z, translationZ).setDuration(100L));
        animatorSet.setInterpolator(ELEVATION_ANIM_INTERPOLATOR);
        return animatorSet;
    }

    @Override
    public final void onTranslationChanged() {
    }

    @Override
    public final void updateFromViewRotation() {
    }

    /**
     * Uses the same two conditions that make getPadding() delegate to super or pad the rect.
     */
    @Override
    public final boolean shouldAddPadding() {
        return this.shadowViewDelegate.isCompatPaddingEnabled() || (ensureMinTouchTargetSize && this.view.getSizeDimension() < 0);
    }
}
