/*
 * Calls the view methods for bounds, transition visibility, transition alpha and matrix transforms
 * directly, with no flags or error handling, since ViewUtils selects it for SDK 29 and later. Its
 * visibility override also replaces the SDK 28 branch of ViewUtilsApi23.
 */
package app.transition.compat;

import android.graphics.Matrix;
import android.view.View;

public final class ViewUtilsApi29 extends ViewUtilsApi23 {
    @Override
    public final void setLeftTopRightBottom(View v, int left, int top, int right, int bottom) {
        v.setLeftTopRightBottom(left, top, right, bottom);
    }

    @Override
    public final void setTransitionVisibility(View v, int visibility) {
        v.setTransitionVisibility(visibility);
    }

    @Override
    public final float getTransitionAlpha(View v) {
        return v.getTransitionAlpha();
    }

    @Override
    public final void setTransitionAlpha(View v, float alpha) {
        v.setTransitionAlpha(alpha);
    }

    @Override
    public final void transformMatrixToGlobal(View view, Matrix matrix) {
        view.transformMatrixToGlobal(matrix);
    }

    @Override
    public final void transformMatrixToLocal(View view, Matrix matrix) {
        view.transformMatrixToLocal(matrix);
    }

}
