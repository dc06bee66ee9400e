package bottomsheet;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import androidx.core.view.accessibility.AccessibilityViewCommand;

public final class BehaviorClickListener implements AccessibilityViewCommand {

    public final BottomSheetBehavior behavior;
    public final int state;

    public BehaviorClickListener(BottomSheetBehavior behavior, int state) {
        this.behavior = behavior;
        this.state = state;
    }

    /**
     * Passes the state fixed at construction to behavior.setState and always reports the action handled.
     */
    @Override
    public final boolean perform(View widget, CommandArguments arguments) {
        behavior.setState(state);
        return true;
    }

}
