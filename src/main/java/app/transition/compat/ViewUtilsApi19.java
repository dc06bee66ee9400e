/*
 * Reads and writes transition alpha, falling back to the ordinary alpha once a NoSuchMethodError
 * clears the shared static flag.
 */
package app.transition.compat;

import android.annotation.SuppressLint;
import android.view.View;

public class ViewUtilsApi19 extends ViewUtilsBase {
    public static boolean transitionAlphaSupported = true;

    @SuppressLint("NewApi")
    public float getTransitionAlpha(View view) {
        if (transitionAlphaSupported) {
            try {
                return view.getTransitionAlpha();
            } catch (NoSuchMethodError e1) {
                transitionAlphaSupported = false;
            }
        }
        // Reached on every call after the flag is cleared, including the call that first failed.
        return view.getAlpha();
    }

    @SuppressLint("NewApi")
    public void setTransitionAlpha(View view, float alpha) {
        if (transitionAlphaSupported) {
            try {
                view.setTransitionAlpha(alpha);
                // Returning here keeps the fallback setAlpha from also running after a successful
                // call.
                return;
            } catch (NoSuchMethodError e1) {
                transitionAlphaSupported = false;
            }
        }
        view.setAlpha(alpha);
    }
}
