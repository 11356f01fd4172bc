package com.evsabex.ismartandroid2.ui.widge;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Temperature dial of the air-conditioner remote: the semicircular dial of
 * {@link RadianSelfPointView} (its attributes are the CircularTouch styleable).
 */
public class CircularTouch extends RadianSelfPointView {

	/**
	 * Only the attribute constructor exists, so the dial is built from a layout.
	 */
	public CircularTouch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
