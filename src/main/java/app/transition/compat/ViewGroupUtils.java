/*
 * Suppresses or resumes layout on a view group. From SDK 29 it calls the method directly; on older
 * versions, one NoSuchMethodError clears the shared static flag, and later calls then do nothing.
 */
package app.transition.compat;

import android.os.Build;
import android.view.ViewGroup;

public final class ViewGroupUtils {
    public static boolean canSuppressLayout = true;

    public static void suppressLayout(ViewGroup viewGroup, boolean suppress) {
        if (Build.VERSION.SDK_INT >= 29) {
            viewGroup.suppressLayout(suppress);
        } else if (canSuppressLayout) {
            try {
                viewGroup.suppressLayout(suppress);
            } catch (NoSuchMethodError e) {
                canSuppressLayout = false;
            }
        }
    }

}
