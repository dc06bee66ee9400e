package app.transition.compat;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import androidx.transition.g_2;

public final class TransitionEndListener extends AnimatorListenerAdapter {

    public final g_2 transition;

    public TransitionEndListener(g_2 transition) {
        this.transition = transition;
    }

    /**
     * Calls m() once the animator ends, then detaches itself so a reused animator does not call it
     * again.
     */
    @Override
    public final void onAnimationEnd(Animator animator) {

        transition.m();
        animator.removeListener(this);
    }
}
