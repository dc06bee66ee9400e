/*
 * Chooses one version-specific helper once, when the class loads, and routes transition alpha and
 * view bounds calls through it.
 */
package app.transition.compat;

import android.graphics.Rect;
import android.os.Build;
import android.util.Property;
import android.view.View;

import androidx.core.view.ViewCompat;

public final class ViewUtils {
    public final static ViewUtilsBase impl;

    static {
        // Checks run from the highest level down, so SDK 26 gets ViewUtilsApi23, SDK 22 gets
        // ViewUtilsApi18 and SDK 21 gets ViewUtilsBase; the choice is fixed for the life of the
        // process.
        if (Build.VERSION.SDK_INT >= 29)
            impl = new ViewUtilsApi29();
        else if (Build.VERSION.SDK_INT >= 23)
            impl = new ViewUtilsApi23();
        else if (Build.VERSION.SDK_INT >= 22)
            impl = new ViewUtilsApi18();
        else
            impl = new ViewUtilsBase();

    }

    /**
     * Lets property animators drive transition alpha; both get and set defer to the selected
     * helper, so its fallbacks apply.
     */
    public final static Property<View, Float> transitionAlphaProperty =
            new Property<View, Float>(Float.class, "translationAlpha") {
                @Override
                public final Float get(View view) {
                    return ViewUtils.impl.getTransitionAlpha(view);
                }

                @Override
                public final void set(View object, Float value) {
                    ViewUtils.impl.setTransitionAlpha(object, value);
                }
            };

    static {
        new Property<View, Rect>(Rect.class, "clipBounds") {
            @Override
            public final Rect get(View view) {

                return ViewCompat.getClipBounds(view);
            }

            @Override
            public final void set(View view, Rect rect) {

                ViewCompat.setClipBounds(view, rect);
            }
        };
    }

    public static void setLeftTopRightBottom(View v, int left, int top, int right, int bottom) {
        impl.setLeftTopRightBottom(v, left, top, right, bottom);
    }

}
