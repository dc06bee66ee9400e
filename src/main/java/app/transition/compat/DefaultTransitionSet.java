/*
 * Defines a transition set that runs three steps one after another: views fade out, then their
 * bounds change, then they fade back in.
 */
package app.transition.compat;

import androidx.transition.ChangeBounds;
import androidx.transition.Fade;
import androidx.transition.TransitionSet;

public final class DefaultTransitionSet extends TransitionSet {

    public DefaultTransitionSet() {
        setOrdering(ORDERING_SEQUENTIAL);
        addTransition(new Fade(Fade.OUT));
        addTransition(new ChangeBounds());
        addTransition(new Fade(Fade.IN));
    }

}
