package app.transition.compat;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import androidx.transition.g_2;

import n.b_2;

/**
 * Start and end callbacks are paired: whatever onAnimationStart adds to transition.o,
 * onAnimationEnd removes again.
 */
public final class TransitionAnimatorListener extends AnimatorListenerAdapter {

    public final g_2 transition;
    public final b_2 runningAnimators;

    public TransitionAnimatorListener(g_2 transition, b_2 runningAnimators) {
        this.transition = transition;
        this.runningAnimators = runningAnimators;
    }

    /**
     * Removal is from both collections; runningAnimators gets no entry on start, only this
     * removal.
     */
    @Override
    public final void onAnimationEnd(Animator animator) {

        runningAnimators.remove(animator);
        transition.o.remove(animator);
    }

    @Override
    public final void onAnimationStart(Animator animator) {

        transition.o.add(animator);
    }
}
