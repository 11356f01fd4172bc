/*
 * Image view forced to be square, with the image scaled to fill it and cropped at the edges.
 */
package com.evsabex.ismartandroid2.ui.widge;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Square thumbnail, cropped around its centre.
 */
public class SquareCenterImageView extends ImageView {

	public SquareCenterImageView(Context context) {
		super(context);
		setScaleType(ScaleType.CENTER_CROP);
	}

	public SquareCenterImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.CENTER_CROP);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The height is set to the measured width, so the width decides the size: a view 120 px
		// wide is 120 px tall whatever its height spec says.
		setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
	}
}
