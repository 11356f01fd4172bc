/*
 * Draws a bitmap taken from an LruCacheManager cache, keyed by the resource id as a string, and
 * sizes itself exactly to that bitmap. setProgress turns a 0–100 percentage into motion in one of
 * two styles. Translation shifts the view's x from its layout left edge. Rotation tilts the image
 * around the Y axis through a Camera-built matrix that onDraw applies. setDirection flips the sign
 * of either motion, and setOwnAnimation(false) makes progress updates do nothing.
 */
package com.evsabex.ismartandroid2.ui.widge;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.ixdelor.ismartandroid2.utils.LruCacheManager;
import com.evsabex.ismartandroid2.R;

public class TranslationView extends View {
	public enum AnimationStytle {
		tranlation, rotation
	}

	private int viewWidth = 0, viewHight = 0;
	private int tranlationWidth = 0;
	private boolean direction = true;
	private int srcResource = R.drawable.zq_window_sliding_curain;
	private Bitmap bitmap;
	private boolean isOwnAnimation = true;

	private AnimationStytle animationStytle = AnimationStytle.tranlation;

	private Matrix matrix;
	private Camera camera;

	public TranslationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (attrs != null) {
			TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.LoadingView);
			srcResource = array.getResourceId(0,
					R.drawable.zq_window_sliding_curain);
		}
		bitmap = LruCacheManager.getInstance(context).get(String.valueOf(srcResource));
		viewWidth = bitmap.getWidth();
		viewHight = bitmap.getHeight();
		matrix = new Matrix();
		camera = new Camera();
	}

	public TranslationView(Context context) {
		this(context, null);
	}

	public void setOwnAnimation(boolean isOwnAnimation) {
		this.isOwnAnimation = isOwnAnimation;
	}

	public void setAnimationStytle(AnimationStytle stytle) {
		animationStytle = stytle;
	}

	/**
	 * @param direction
	 *            true 往x正方向移动 ，false反方向
	 */
	public void setDirection(boolean direction) {
		this.direction = direction;
	}

	public void setProgress(int progrss) {
		// Before a width is known, the call only records the current laid-out width and drops this
		// progress value.
		if (viewWidth <= 0) {
			viewWidth = getWidth();
			return;
		}
		startAnimation(animationStytle, progrss);
	}

	private void startAnimation(AnimationStytle stytle, int progrss) {
		if (!isOwnAnimation)
			return;
		switch (stytle) {
		case rotation:
			// Integer math gives up to 60 degrees at full progress; for example, progress 50 gives
			// 60*50/100 = 30 degrees.
			int rotateAngle = 60 * progrss / 100;
			if (!direction) {
				rotateAngle = -rotateAngle;
			}
			camera.save();
			camera.rotateY(rotateAngle);
			camera.getMatrix(matrix);
			camera.restore();
			if (!direction) {
				// Shifting by -viewWidth before the rotation and +viewWidth after it hinges the
				// tilt on the right edge instead of the left.
				matrix.preTranslate(-(float) viewWidth, 0);
				matrix.postTranslate((float) viewWidth, 0);
			}
			invalidate();
			break;
		default:
			AnimatorSet animatorSet = new AnimatorSet();
			animatorSet.setDuration(0);
			// For example, progress 25 on a 200 px wide bitmap gives 50 px.
			tranlationWidth = progrss * viewWidth / 100;
			if (!direction) {
				tranlationWidth = -tranlationWidth;
			}
			// The animation starts at getLeft(), so each call sets an offset from the layout
			// position rather than adding to the last one, and zero duration makes it jump there.
			ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(this, "x", new float[] {
					getLeft(), getLeft() + tranlationWidth });
			animatorSet.playTogether(objectAnimator);
			animatorSet.start();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(viewWidth, viewHight);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (animationStytle == AnimationStytle.rotation) {
			canvas.drawBitmap(bitmap, matrix, null);
		} else {
			Rect rect = new Rect(0, 0, viewWidth, viewHight);
			canvas.drawBitmap(bitmap, rect, rect, null);
		}
	}

}
