/*
 * Adds nothing to TextView beyond its two constructors, so it inflates and behaves like a plain
 * TextView.
 */
package com.evsabex.ismartandroid2.ui.widge;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView for the sensor readings.
 */
public class NumberTextView extends TextView {

	public NumberTextView(Context context) {
		super(context);
	}

	public NumberTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
