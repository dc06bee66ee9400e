/*
 * A RadioButton whose typeface can be set from XML through the fontName attribute, loaded through
 * TypefaceCache.
 */
package com.normeno.chocolib.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.normeno.chocolib.R;
import fonts.TypefaceCache;

/**
 * RadioButton with extended font
 */
public class ExRadio extends RadioButton {

	/**
	 * No attributes here, so the widget keeps the default RadioButton typeface.
	 */
	public ExRadio(Context context) {
		super(context);
	}

	public ExRadio(Context context, AttributeSet attrs) {
		super(context, attrs);
		initFromAttributes(context, attrs);
	}

	public ExRadio(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initFromAttributes(context, attrs);
	}

	/**
	 * Reads fontName from the ExButton styleable. It is skipped in edit mode, and a null or empty
	 * name or a null typeface leaves the typeface unchanged.
	 */
	private void initFromAttributes(Context context, AttributeSet attrs) {
		if (!isInEditMode()) {
			TypedArray styledAttrs = context.obtainStyledAttributes(attrs,
					R.styleable.ExButton, 0, 0);
			String fontName = styledAttrs
					.getString(R.styleable.ExButton_fontName);
			styledAttrs.recycle();

			if (fontName != null && !fontName.equals("")) {
				Typeface tf = TypefaceCache.instance
						.getTypeface(context, fontName);
				if (tf != null) {
					setTypeface(tf);
				}
			}
		}
	}
}
