/*
 * Sets transition visibility through the view method. On SDK 28 it defers to the inherited helper,
 * and it does nothing once a NoSuchMethodError has cleared the shared static flag.
 */
package app.transition.compat;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.View;

public class ViewUtilsApi23 extends ViewUtilsApi18 {
    public static boolean transitionVisibilitySupported = true;

    @Override
    @SuppressLint("NewApi")
    public void setTransitionVisibility(View view, int visibility) {
        if (Build.VERSION.SDK_INT == 28) {
            super.setTransitionVisibility(view, visibility);
        } else if (transitionVisibilitySupported) {
            try {
                view.setTransitionVisibility(visibility);
            } catch (NoSuchMethodError e3) {
                transitionVisibilitySupported = false;
            }
        }
    }

}
