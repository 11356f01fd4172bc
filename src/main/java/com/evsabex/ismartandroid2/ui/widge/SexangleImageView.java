package com.evsabex.ismartandroid2.ui.widge;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Hexagon button (pointy top and bottom): only touches inside the hexagon count.
 */
public class SexangleImageView extends ImageView {

	public SexangleImageView(Context context) {
		super(context);
	}

	public SexangleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only the down is checked: refusing it keeps the rest of the gesture away, so a press
		// outside the hexagon never clicks.
		if (event.getAction() == MotionEvent.ACTION_DOWN && !inHexagon(event.getX(), event.getY())) {
			return false;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * In a 100×100 view (w = h = 50) a touch at a side edge (dx 50) counts up to dy 25, in the
	 * middle up to dy 50.
	 */
	private boolean inHexagon(float x, float y) {
		float w = getWidth() / 2f;
		float h = getHeight() / 2f;
		float dx = Math.abs(x - w);
		float dy = Math.abs(y - h);
		// Side edges are vertical; the slanted edges join the side corners (at h/2) to the tips.
		return dx <= w && dy <= h - dx * h / (2 * w);
	}
}
