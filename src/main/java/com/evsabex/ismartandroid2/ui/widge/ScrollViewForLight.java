package com.evsabex.ismartandroid2.ui.widge;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView that stops scrolling while {@link #setIsTouch(boolean)} is false (a drag on the
 * colour wheel then changes the colour instead).
 */
public class ScrollViewForLight extends ScrollView {

	private boolean isTouch = true;

	public ScrollViewForLight(Context context) {
		super(context);
	}

	public ScrollViewForLight(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setIsTouch(boolean isTouch) {
		this.isTouch = isTouch;
	}

	/**
	 * Not intercepting leaves the drag with the child, such as the colour wheel.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return isTouch && super.onInterceptTouchEvent(ev);
	}

	/**
	 * Touches that still reach the scroll view are refused too, so it cannot scroll.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return isTouch && super.onTouchEvent(ev);
	}
}
