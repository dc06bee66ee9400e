package pager;

import android.graphics.Rect;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import f0.p_2;
import f0.r0_2;
import f0.y_2;

public final class PagerInsetsListener implements p_2 {

    public final ViewPager pager;
    /**
     * One Rect is reused on every call and holds the latest computed insets.
     */
    public final Rect insets;

    @Override
    public final r0_2 a(View view, r0_2 windowInsets) {
        r0_2 consumed = y_2.k(view, windowInsets);
        if (consumed.a.m()) {
            return consumed;
        }
        Rect rect = this.insets;
        rect.left = consumed.b();
        rect.top = consumed.d();
        rect.right = consumed.c();
        rect.bottom = consumed.a();
        // Starts from the incoming insets and lowers each side to the smallest value any child
        // reports, so no side ever exceeds its original value.
        int i = 0;
        for (int count = pager.getChildCount(); i < count; ++i) {
            r0_2 applied = y_2.b(pager.getChildAt(i), consumed);
            rect.left = Math.min(applied.b(), rect.left);
            rect.top = Math.min(applied.d(), rect.top);
            rect.right = Math.min(applied.c(), rect.right);
            rect.bottom = Math.min(applied.a(), rect.bottom);
        }
        return consumed.f(rect.left, rect.top, rect.right, rect.bottom);
    }

    public PagerInsetsListener(ViewPager pager) {
        this.pager = pager;
        this.insets = new Rect();
    }
}
