/*
 * Returns a context themed with the materialThemeOverlay attribute, resolved from the view's
 * attributes and default styles. If no overlay is set, or the base context already wraps that
 * overlay, the base context is returned unchanged. The new wrapper then re-applies the view's own
 * android:theme or app theme on top, so those keep precedence over the overlay.
 */
package theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.google.android.material.R;

import androidx.appcompat.view.ContextThemeWrapper;

public final class ThemeOverlayWrapper {

    /**
     * Index order matters: index 0 is read as android:theme and index 1 as the app theme fallback.
     */
    public static final int[] THEME_ATTRS = new int[]{android.R.attr.theme, R.attr.theme};
    public static final int[] OVERLAY_ATTRS = new int[]{R.attr.materialThemeOverlay};

    public static Context wrapWithThemeOverlay(Context baseContext, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        int themeOverlayId = 0;
        TypedArray a = baseContext.obtainStyledAttributes(attrs, OVERLAY_ATTRS, defStyleAttr, defStyleRes);
        // A result of 0 means no overlay was found, which makes the method return baseContext.
        themeOverlayId = a.getResourceId(0, 0);
        a.recycle();
        // A base context that is already a ContextThemeWrapper with this overlay id is reused, so overlays do not
        // stack on repeated inflation.
        boolean wrapped = baseContext instanceof ContextThemeWrapper && ((ContextThemeWrapper)baseContext).getThemeResId() == themeOverlayId;
        if (themeOverlayId != 0 && !wrapped) {
            Context themedContext = new ContextThemeWrapper(baseContext, themeOverlayId);

            // These attributes come from baseContext, with no default style, so only themes set
            // directly on the view are picked up.
            a = baseContext.obtainStyledAttributes(attrs, THEME_ATTRS);
            int androidThemeId = a.getResourceId(0, 0);
            int appThemeId = a.getResourceId(1, 0);
            a.recycle();
            // android:theme wins; the app theme attribute is the fallback.
            int themeId = androidThemeId != 0 ? androidThemeId : appThemeId;
            if (themeId != 0) {
                // applyStyle with force true overrides any attributes the overlay already set.
                themedContext.getTheme().applyStyle(themeId, true);
            }

            return themedContext;
        } else {
            return baseContext;
        }
    }

}
