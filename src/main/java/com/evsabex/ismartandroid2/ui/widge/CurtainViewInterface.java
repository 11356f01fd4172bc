package com.evsabex.ismartandroid2.ui.widge;

import android.view.MotionEvent;

/**
 * Callbacks from the curtain touch views to their screen.
 */
public interface CurtainViewInterface {

	/** The curtain is being dragged to location. */
	void returnLocation(int location, MotionEvent event);

	/**
	 * Same callback as above, given a fromWhere value instead of the touch event.
	 */
	void returnLocation(int location, int fromWhere);

	/** The drag ended at location on the given device (curtain layer). */
	void returnTouchResult(int location, int device);

	void startStatus(boolean isStarted);
}
