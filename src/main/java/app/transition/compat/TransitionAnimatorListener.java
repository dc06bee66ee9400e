/*
 * Tracks the animators of a transition as they run. A start adds the animator to the transition's
 * current-animator list. An end removes it from that list and from a map supplied by the caller.
 */
package app.transition.compat;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import androidx.collection.ArrayMap;
import androidx.transition.Transition;

/**
 * Start and end callbacks are paired: whatever onAnimationStart adds to transition.mCurrentAnimators,
 * onAnimationEnd removes again.
 */
public final class TransitionAnimatorListener extends AnimatorListenerAdapter {

    public final Transition transition;
    public final ArrayMap runningAnimators;

    public TransitionAnimatorListener(Transition transition, ArrayMap runningAnimators) {
        this.transition = transition;
        this.runningAnimators = runningAnimators;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {

        // The map belongs to the caller, and this removal drops the entry keyed by the finished
        // animator.
        runningAnimators.remove(animator);
        transition.mCurrentAnimators.remove(animator);
    }

    @Override
    public final void onAnimationStart(Animator animator) {

        transition.mCurrentAnimators.add(animator);
    }
}
