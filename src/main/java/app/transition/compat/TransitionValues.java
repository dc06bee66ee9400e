/*
 * Holds the captured state of one view for a transition: a map of named values, the transitions
 * that used them, and the view itself.
 */
package app.transition.compat;

import android.view.View;

import androidx.transition.Transition;

import java.util.ArrayList;
import java.util.HashMap;

public final class TransitionValues {
    public final HashMap<String, Object> values = new HashMap<>();
    public final ArrayList<Transition> transitions = new ArrayList<>();
    public View view;

    @Override
    public final String toString() {
        String str = "TransitionValues@" + Integer.toHexString(hashCode()) + ":\n    view = " + view + "\n    values:";
        for (String key : values.keySet()) {
            str = str + "    " + key + ": " + values.get(key) + "\n";
        }
        return str;
    }

    /**
     * Use {@link #TransitionValues(View)} instead.
     */
    @Deprecated
    public TransitionValues() {

    }

    /**
     * Constructs TransitionValues object for the given view.
     *
     * @param view the view these values belong to.
     */
    public TransitionValues(View view) {
        this.view = view;
    }


    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof TransitionValues)) {
            return false;
        }
        TransitionValues transitionValues = (TransitionValues) obj;
        // Views are compared by identity while the value maps are compared by content, so two
        // captures of the same view with equal values are equal.
        return this.view == transitionValues.view && this.values.equals(transitionValues.values);
    }

    @Override
    public final int hashCode() {
        // Combines the view and map hashes the same way equality combines them, so equal objects
        // get equal hashes.
        return (this.view.hashCode() * 31) + this.values.hashCode();
    }
}
