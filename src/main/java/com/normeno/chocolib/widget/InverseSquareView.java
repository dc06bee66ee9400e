package com.normeno.chocolib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Simple view that is always square in dimensions, setting the same side dimension as the greater side.
 */
public class InverseSquareView extends RelativeLayout {

    public InverseSquareView(Context context) {
        super(context);
    }

    public InverseSquareView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InverseSquareView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The spec of the larger size is passed for both dimensions, so width and height are measured
     * against the same spec.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int hSize = MeasureSpec.getSize(widthMeasureSpec) >= MeasureSpec.getSize(heightMeasureSpec) ? widthMeasureSpec : heightMeasureSpec;
        super.onMeasure(hSize, hSize);
    }
}
