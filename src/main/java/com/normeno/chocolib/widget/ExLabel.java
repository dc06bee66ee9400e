/*
 * Text label that applies a typeface named by the fontName XML attribute, fetched from
 * TypefaceCache. The default typeface is kept in the layout editor, for a missing or empty name,
 * and when the cache returns null.
 */
package com.normeno.chocolib.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.normeno.chocolib.R;

import fonts.TypefaceCache;

public class ExLabel extends TextView {

    public ExLabel(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        if (!isInEditMode()) {
            final TypedArray attributesType = context.obtainStyledAttributes(attrs, R.styleable.ExLabel, 0, 0);
            final String fontName = attributesType.getString(R.styleable.ExLabel_fontName);
            // Recycling right after reading the name returns the TypedArray before the font lookup
            // runs.
            attributesType.recycle();

            if (fontName != null && !fontName.equals("")) {
                final Typeface customTypeface = TypefaceCache.instance.getTypeface(context, fontName);
                if (customTypeface != null)
                    setTypeface(customTypeface);
            }
        }
    }

}
