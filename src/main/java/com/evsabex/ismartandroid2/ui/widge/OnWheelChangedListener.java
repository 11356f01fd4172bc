package com.evsabex.ismartandroid2.ui.widge;

/**
 * Called whenever the current item of a {@link WheelView} changes (set or scrolled).
 */
public interface OnWheelChangedListener {
	/**
	 * Gets both the previous and the new current item of wheel.
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
