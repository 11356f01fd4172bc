/*
 * Draws a circular gauge whose track and filled part share one square box centred in the view,
 * with the fill swept in proportion to progress out of MAX. Setters other than setProgress only
 * store values or paint settings and request no redraw, so they show at the next draw. setProgress
 * clamps its value and asks for a redraw from any thread.
 */
package com.evsabex.ismartandroid2.ui.widge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Arc gauge: a background arc of sweepAngle degrees from startAngle (turned by arcRotation, 0 at
 * the top) and over it the progress part (progress of MAX).
 */
public class SeekArc extends View {

	/**
	 * Progress is kept within 0 to MAX, so the fill never runs past the end of the track.
	 */
	private static final int MAX = 100;
	private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF arcRect = new RectF();
	private int progress;
	private int arcRotation;
	private int startAngle;
	private int sweepAngle = 360;
	private boolean clockwise = true;

	public SeekArc(Context context) {
		super(context);
		init();
	}

	public SeekArc(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		arcPaint.setStyle(Paint.Style.STROKE);
		arcPaint.setColor(Color.LTGRAY);
		progressPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setColor(Color.rgb(0x3c, 0xb3, 0x71));
		setArcWidth(4);
		setProgressWidth(4);
	}

	public void setArcWidth(int width) {
		arcPaint.setStrokeWidth(width);
	}

	public void setProgressWidth(int width) {
		progressPaint.setStrokeWidth(width);
	}

	public void setClockwise(boolean clockwise) {
		this.clockwise = clockwise;
	}

	public void setRoundedEdges(boolean rounded) {
		Paint.Cap cap = rounded ? Paint.Cap.ROUND : Paint.Cap.BUTT;
		arcPaint.setStrokeCap(cap);
		progressPaint.setStrokeCap(cap);
	}

	public void setArcRotation(int rotation) {
		arcRotation = rotation;
	}

	public void setStartAngle(int angle) {
		startAngle = angle;
	}

	public void setSweepAngle(int angle) {
		sweepAngle = angle;
	}

	/** May be called from any thread. */
	public void setProgress(int progress) {
		// Out-of-range values are clamped, so -5 becomes 0 and 150 becomes 100. postInvalidate,
		// unlike invalidate, may be called off the UI thread.
		this.progress = Math.max(0, Math.min(progress, MAX));
		postInvalidate();
	}

	/** Shows value (a PM2.5 reading) on the arc, full from MAX on. */
	public void updateValue(int value) {
		setProgress(value);
	}

	public void updateValue(double value) {
		// Rounds to the nearest whole number, so 35.5 becomes 36, then clamps as setProgress does.
		setProgress((int) Math.round(value));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float stroke = Math.max(arcPaint.getStrokeWidth(), progressPaint.getStrokeWidth());
		// The box is shrunk by the wider stroke so that half of each stroke stays inside the view.
		// For example, a 200 by 150 view with stroke 4 gets a 146 px square at left 27 and top 2.
		float size = Math.min(getWidth(), getHeight()) - stroke;
		float left = (getWidth() - size) / 2;
		float top = (getHeight() - size) / 2;
		arcRect.set(left, top, left + size, top + size);
		// Canvas angles start at 3 o'clock; the arc's 0 is at 12 o'clock.
		float start = startAngle + arcRotation - 90;
		// The fill is cast to float before dividing so fractions are not lost. For example, a
		// sweep of 270 at progress 40 fills 108 degrees.
		float progressSweep = sweepAngle * progress / (float) MAX;
		if (!clockwise) {
			// Mirroring about the view's centre makes both arcs run counter-clockwise from the
			// mirrored start.
			canvas.scale(-1, 1, getWidth() / 2f, getHeight() / 2f);
		}
		canvas.drawArc(arcRect, start, sweepAngle, false, arcPaint);
		canvas.drawArc(arcRect, start, progressSweep, false, progressPaint);
	}
}
