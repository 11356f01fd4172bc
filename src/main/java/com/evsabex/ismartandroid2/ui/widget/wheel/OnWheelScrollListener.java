/*
 * Callbacks for when a wheel starts and stops scrolling.
 */
package com.evsabex.ismartandroid2.ui.widget.wheel;

public interface OnWheelScrollListener {

	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
