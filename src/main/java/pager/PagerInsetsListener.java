/*
 * Window-insets listener for a ViewPager that gives every page the same insets the pager received,
 * so a page that consumes them does not leave its siblings without insets. It then reports, for
 * each side, the smallest inset left over after any page, using one reused Rect as scratch space.
 * For example, if the top inset is 24 and one page consumes it to 0 while another returns 24, the
 * pager reports a top of 0.
 */
package pager;

import android.graphics.Rect;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

public final class PagerInsetsListener implements OnApplyWindowInsetsListener {

    public final ViewPager pager;
    public final Rect insets;

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsets) {
        WindowInsetsCompat consumed = ViewCompat.onApplyWindowInsets(view, windowInsets);
        if (consumed.isConsumed()) {
            return consumed;
        }
        Rect rect = this.insets;
        rect.left = consumed.getSystemWindowInsetLeft();
        rect.top = consumed.getSystemWindowInsetTop();
        rect.right = consumed.getSystemWindowInsetRight();
        rect.bottom = consumed.getSystemWindowInsetBottom();
        int i = 0;
        for (int count = pager.getChildCount(); i < count; ++i) {
            // Each child gets consumed, the pager's own result, rather than what the previous
            // child returned.
            WindowInsetsCompat applied = ViewCompat.dispatchApplyWindowInsets(pager.getChildAt(i), consumed);
            rect.left = Math.min(applied.getSystemWindowInsetLeft(), rect.left);
            rect.top = Math.min(applied.getSystemWindowInsetTop(), rect.top);
            rect.right = Math.min(applied.getSystemWindowInsetRight(), rect.right);
            rect.bottom = Math.min(applied.getSystemWindowInsetBottom(), rect.bottom);
        }
        return consumed.replaceSystemWindowInsets(rect.left, rect.top, rect.right, rect.bottom);
    }

    public PagerInsetsListener(ViewPager pager) {
        this.pager = pager;
        this.insets = new Rect();
    }
}
