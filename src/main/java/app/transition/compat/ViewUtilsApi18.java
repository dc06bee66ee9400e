/*
 * Sets a view's four edges through the view method. After one NoSuchMethodError it clears a static
 * flag shared by all instances, and later calls then do nothing.
 */
package app.transition.compat;

import android.annotation.SuppressLint;
import android.view.View;

public class ViewUtilsApi18 extends ViewUtilsBase {
    public static boolean leftTopRightBottomSupported = true;

    @Override
    @SuppressLint("NewApi")
    public void setLeftTopRightBottom(View view, int left, int top, int right, int bottom) {
        if (leftTopRightBottomSupported) {
            try {
                view.setLeftTopRightBottom(left, top, right, bottom);
            } catch (NoSuchMethodError e3) {
                leftTopRightBottomSupported = false;
            }
        }
    }
}
