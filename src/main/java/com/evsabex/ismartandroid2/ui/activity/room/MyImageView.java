/*
 * Provides an image view that the user can pan with one finger and pinch-zoom with two, by drawing
 * its bitmap through a matrix. On the first draw it takes the current drawable's bitmap, switches
 * to matrix scaling, centers the image inside the view and installs a touch listener. That
 * listener and center() share the fields matrix, savedMatrix, prev, mid, dist and mode. Each
 * gesture snapshots the matrix when it starts and rebuilds it from that snapshot on every move.
 */
package com.evsabex.ismartandroid2.ui.activity.room;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class MyImageView extends ImageView {

	static final float MAX_SCALE = 15f;

	Matrix matrix = new Matrix();
	Matrix savedMatrix = new Matrix();

	private Bitmap bitmap = null;
	float minScaleR = 1.0f;
	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;
	int mode = NONE;

	PointF prev = new PointF();
	PointF mid = new PointF();

	public MyImageView(Context context) {
		super(context);
	}

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	boolean hasSetup;

	@Override
	protected void onDraw(Canvas canvas) {
		// Setup waits for the first draw because center() needs the view's measured width and
		// height, which are only known once the view has been laid out.
		if (!hasSetup) {
			setupView();
			hasSetup = true;
		}
		super.onDraw(canvas);
	}

	public void setupView() {
		// The drawable must be a BitmapDrawable or null; any other drawable type makes this cast
		// throw.
		BitmapDrawable bd = (BitmapDrawable) getDrawable();
		if (bd != null) {
			bitmap = bd.getBitmap();
		}

		setScaleType(ScaleType.MATRIX);
		setImageBitmap(bitmap);

		if (bitmap != null) {
			center(true, true);
		}
		setImageMatrix(matrix);

		setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				// Each move rebuilds the matrix from savedMatrix, so offsets and scales are
				// measured from where the gesture began rather than added to each other.
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					savedMatrix.set(matrix);
					prev.set(event.getX(), event.getY());
					mode = DRAG;
					break;
				case MotionEvent.ACTION_POINTER_DOWN:
					// A second finger enters zoom mode only if the two pointers are more than 10
					// apart, which avoids dividing by a near-zero distance later.
					dist = spacing(event);
					if (spacing(event) > 10f) {
						savedMatrix.set(matrix);
						midPoint(mid, event);
						mode = ZOOM;
					}
					break;
				case MotionEvent.ACTION_POINTER_UP:
					mode = NONE;
					break;
				case MotionEvent.ACTION_MOVE:
					if (mode == DRAG) {
						matrix.set(savedMatrix);
						matrix.postTranslate(event.getX() - prev.x, event.getY() - prev.y);
					} else if (mode == ZOOM) {
						float newDist = spacing(event);
						if (newDist > 10f) {
							matrix.set(savedMatrix);
							// The scale is the current finger spacing over the spacing at
							// pointer-down: fingers that start 100 apart and move to 150 apart
							// scale the image by 1.5 around their midpoint.
							float tScale = newDist / dist;
							matrix.postScale(tScale, tScale, mid.x, mid.y);
						}
					}
					break;
				}
				setImageMatrix(matrix);
				invalidate();
				return true;
			}
		});
	}

	/**
	 * Maps the bitmap's bounds through the current matrix and shifts it on each requested axis. An
	 * image smaller than the view is centered; a larger one is moved so no empty gap shows at an
	 * edge. For example, a view 800 high showing an image 600 high with its top at 0 gives deltaY
	 * = (800 - 600) / 2 - 0 = 100. Requires bitmap to be non-null.
	 */
	protected void center(boolean horizontal, boolean vertical) {

		Matrix m = new Matrix();
		m.set(matrix);
		RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
		m.mapRect(rect);

		float height = rect.height();
		float width = rect.width();

		float deltaX = 0, deltaY = 0;

		if (vertical) {
			float screenHeight = getHeight();
			if (height < screenHeight) {
				deltaY = (screenHeight - height) / 2f - rect.top;
			} else if (rect.top > 0) {
				deltaY = -rect.top;
			} else if (rect.bottom < screenHeight) {
				deltaY = getHeight() - rect.bottom;
			}
		}

		if (horizontal) {
			float screenWidth = getWidth();
			if (width < screenWidth) {
				deltaX = (screenWidth - width) / 2f - rect.left;
			} else if (rect.left > 0) {
				deltaX = -rect.left;
			} else if (rect.right < screenWidth) {
				deltaX = screenWidth - rect.right;
			}
		}
		matrix.postTranslate(deltaX, deltaY);
	}

	float dist = 1f;

	/**
	 * Uses only pointers 0 and 1, so the event must carry at least two pointers.
	 */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}
}
