package app.transition.compat;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import androidx.transition.Transition;

public final class TransitionEndListener extends AnimatorListenerAdapter {

    public final Transition transition;

    public TransitionEndListener(Transition transition) {
        this.transition = transition;
    }

    /**
     * Calls end() once the animator ends, then detaches itself so a reused animator does not call it
     * again.
     */
    @Override
    public final void onAnimationEnd(Animator animator) {

        transition.end();
        animator.removeListener(this);
    }
}
