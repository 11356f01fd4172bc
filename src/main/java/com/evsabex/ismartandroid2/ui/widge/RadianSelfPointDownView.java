package com.evsabex.ismartandroid2.ui.widge;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Lower half of the ceiling-lamp dial: {@link RadianSelfPointView} mirrored top to bottom (the
 * mirroring also maps the touches, so the dial logic stays the same).
 */
public class RadianSelfPointDownView extends RadianSelfPointView {

	public RadianSelfPointDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Flipping around the view's middle turns both the drawing and the touch coordinates
		// upside down.
		setScaleY(-1f);
	}
}
