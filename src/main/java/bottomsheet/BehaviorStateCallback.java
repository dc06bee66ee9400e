/*
 * Stores a BottomSheetBehavior and an expand flag for the w_2.a_2 callback interface.
 */
package bottomsheet;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import y3.w_2;

public final class BehaviorStateCallback implements w_2.a_2 {

    public final BottomSheetBehavior behavior;
    public final boolean expand;

    public BehaviorStateCallback(BottomSheetBehavior behavior, boolean expand) {
        this.behavior = behavior;
        this.expand = expand;
    }

}
