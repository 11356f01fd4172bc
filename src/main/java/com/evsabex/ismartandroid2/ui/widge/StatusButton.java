/*
 * Custom view that draws a tile-style button: a background rectangle, a main bitmap picked by
 * pressed and highlight state, a name centred under it, and optional corner icons or a spinning
 * loading icon. Its flags are bits of the status byte: 0x80 pressed, 0x40 highlight, 0x20 right
 * icon, 0x10 left icon, 0x08 loading. Bitmaps come from LruCacheManager under keys made of the
 * resource id, plus "," and a width for the main image. onMeasure clears the cached image frame,
 * and the next draw recomputes it. When no pressed image is set, touch-down raises a tint and
 * inset to 10 at once, and after release each draw steps it down by one until it reaches zero.
 */
package com.evsabex.ismartandroid2.ui.widge;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ixdelor.ismartandroid2.utils.LruCacheManager;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.R;

public class StatusButton extends View{
	private static final String TAG = "StatusButton";
	private Paint mPaint;
	//参数信息保存通过byte域实现
	//最高位D7为0/1，则为弹起/按下状态
	//D6为0/1，则为普通/选中状态
	private byte status;
	private int mOnImg;
	private int mOnPressImg;
	private int mNormalImg;
	private int mPressedImg;
	private int mRightImg;
	private int mLeftImg;
	private int mLoadingImg;
	private String mName = "";
	/**
	 * Rotation of the loading icon in degrees; it grows by 5 per drawn frame and returns to 0 when
	 * loading is turned off.
	 */
	private float mAngle = 0.0f;
	/** 上下两边间隔 */
	private int gap;
	private boolean isScale = true;
	/**
	 * Reused for each loading frame and reset before use.
	 */
	Matrix mMatrix = new Matrix();
	private Context mContext;
	/**
	 * Stays -1 until the first measure, and drawing depends on it.
	 */
	private int mWidth = -1;
	private int mHeight = -1;
	private float mTxtSize = 12.0f;
	private RectF frame = new RectF();
	/**
	 * Holds a color resource id, not a color value; onDraw and drawName resolve it with getColor.
	 */
	private int txtColor = R.color.text_color;
	private int bgColor = R.color.background_color;
	/**
	 * Destination of the main bitmap; null after each measure and rebuilt by the next drawMainImg.
	 */
	private Rect imgFrame;
	/**
	 * Scale applied to the red channel, and also the inset in pixels on each side of the main
	 * image, during press feedback.
	 */
	private int mCurrentFilter;
	private int mTargetFilter;
	
	public StatusButton(Context context) {
		this(context, null);
	}
	
	public StatusButton(Context context,AttributeSet set) {
		super(context,set);
		mContext = context;
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		// Converts 12 to pixels with rounding, for example density 2 gives 24.5.
		mTxtSize = mTxtSize * getContext().getResources().getDisplayMetrics().density + 0.5f;
		readAttrs(context, set);
	}
	
	private void readAttrs(Context context,AttributeSet set) {
		mContext = context;
		// The default gap is 10 dp unless attribute index 4 overrides it.
		gap = SystemUtil.dip2px(mContext, 10);
		TypedArray a = context.obtainStyledAttributes(set,R.styleable.CustomButton);
        int N = a.getIndexCount();
        for (int i = 0; i < N; i++) {
            int attr = a.getIndex(i);
            // 按 R.styleable.CustomButton 中的属性下标区分
            switch (attr){
	            case 0:
	            	txtColor = a.getResourceId(attr, R.color.text_color);
	        		break;
	            case 1:
	            	bgColor = a.getResourceId(attr, R.color.background_color);
	            	break;
	        	case 2:
	        		mPressedImg = a.getResourceId(attr, 0);
	        		break;
	        	case 3:
	        		mNormalImg = a.getResourceId(attr, 0);
	        		break;
	        	case 4:
	        		// The attribute is a plain integer in dp, for example 6 becomes dip2px(6).
	        		int txt = a.getInt(attr, 0);
	        		gap = SystemUtil.dip2px(mContext,txt);
	        		break;
	        	case 5:
	        		int customName = a.getResourceId(attr, 0);
	        		// If the attribute is not a resource reference, getResourceId returns 0 and
	        		// getString throws Resources.NotFoundException.
	        		mName = mContext.getResources().getString(customName);
	        		break;
	        	case 6:
	        		isScale = a.getBoolean(attr, true);
	        		break;
        	}
        }
        // TypedArray must be recycled after reading and must not be used afterwards.
        a.recycle();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		mWidth = measureWidth(widthMeasureSpec);
		// Width is measured first because measureHeight uses mWidth.
		mHeight = measureHeight(heightMeasureSpec);
		setMeasuredDimension(mWidth, mHeight);
		// Forces drawMainImg to recompute the image frame for the new size.
		imgFrame = null;
		int l = getPaddingLeft();
		int r = getPaddingRight();
		int t = getPaddingTop();
		int b = getPaddingBottom();
		frame.set(l, t, mWidth - r, mHeight - b);
	}
	
	private int measureHeight(int measureSpec) {
		int result = 0;
		int mode = MeasureSpec.getMode(measureSpec);
		int size = MeasureSpec.getSize(measureSpec);
		// For wrap content, the height is the image scaled to the width minus two gaps, plus one
		// text line and three gaps. For example, with mWidth 200 and gap 20, a 120x90 bitmap keeps
		// width 120 and height 90; with 20 px of text that gives 90 + 20 + 60 = 170.
		if (mode == MeasureSpec.UNSPECIFIED || mode == MeasureSpec.AT_MOST) {
			if (mNormalImg != 0) {
				int imgWidth = mWidth - gap * 2;
				Bitmap b = LruCacheManager.getInstance(mContext).get(mNormalImg + "," + imgWidth);
				imgWidth = b.getWidth() < imgWidth ? b.getWidth() : imgWidth;
				int imgHeight = (int) ((float)b.getHeight() / b.getWidth() * imgWidth);
				RectF baseRect = new RectF();
				if (mName != null && !"".equals(mName)) {
					mPaint.setTextSize(mTxtSize);
					Path path = new Path();
					// Measures a fixed two-character sample so the line height does not depend on
					// the actual name.
					mPaint.getTextPath("智趣", 0, 2, 0, 0, path);
					path.computeBounds(baseRect, true);
				}
				result = (int) (imgHeight + baseRect.height() + gap * 3);
				if (mode == MeasureSpec.AT_MOST && result > size) {
					result = size;
				}
			}
		} else if (mode == MeasureSpec.EXACTLY) {
			result = size;
		}
		return result;
	}

	private int measureWidth(int measureSpec) {
		int result = 0;
		int mode = MeasureSpec.getMode(measureSpec);
		int size = MeasureSpec.getSize(measureSpec);
		// Under AT_MOST with an image, the width is the bitmap width plus two gaps, capped at the
		// limit. Without an image it takes the whole limit.
		if (mode == MeasureSpec.AT_MOST) {
			result = size;
			if (mNormalImg != 0) {
				BitmapFactory.Options option = new BitmapFactory.Options();
				// Decodes only the dimensions, without allocating pixels.
				option.inJustDecodeBounds = true;
				BitmapFactory.decodeResource(mContext.getResources(), mNormalImg, option);
				result = option.outWidth + gap * 2;
				if (result > size) {
					result = size;
				}
			}
		} else if (mode == MeasureSpec.UNSPECIFIED) {
			// With no constraint, a fixed 500 px is used.
			result = 500;
		} else if (mode == MeasureSpec.EXACTLY) {
			result = size;
		}
		return result;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(getContext().getResources().getColor(bgColor));
		canvas.drawRect(frame, mPaint);
		drawMainImg(canvas);
		drawName(canvas);
		drawStatusIcon(canvas);
		if (isLoading()) {
			// Redraws continuously while loading so the icon keeps turning.
			invalidate();
		}
	}
	
	public void redraw() {
		// A new measure pass also clears imgFrame, so the image is placed again.
		requestLayout();
	}
	
	//设置按钮的按下状态
	public void setPresseState(boolean flag){
		if(flag)
			status = (byte)(status | 0x80);	//0x80:1000 0000
		else
			status = (byte)(status & 0x7f); //0x7f:0111 1111
	}

	//获得按钮的按下状态
	public boolean getPressed(){
		return (status&0x80)>0;
	}
	
	/*
	 * 设置高亮状态
	 */
	public void setHighLight (boolean flag) {
		if (flag)
			status = (byte)(status | 0x40);	//0x40:0100 0000
		else
			status = (byte)(status & 0xbf); //0xbf:1011 1111
		// Only this setter redraws by itself; postInvalidate may be called from a thread other
		// than the UI thread.
		postInvalidate();
	}
	
	public boolean isHightLight () {
		return (status & 0x40) > 0;
	}
	
	/**
	 * 控制一些信息是否显示
	 */
	public void setRightIconShow (boolean flag) {
		if (flag) {
			status = (byte)(status | 0x20);
		} else {
			status = (byte) (status & 0xdf);
		}
	}
	
	public boolean isRightIconShow () {
		return (status & 0x20) > 0;
	}
	
	public void setLeftIconShow (boolean flag) {
		if (flag) {
			status = (byte)(status | 0x10);
		} else {
			status = (byte) (status & 0xef);
		}
	}
	
	public boolean isLeftIconShow () {
		return (status & 0x10) > 0;
	}
	
	public void setIsLoading (boolean flag) {
		if (flag) {
			status = (byte) (status | 0x08);
		} else {
			status = (byte) (status & 0xf7);
			// Resets the angle so the next loading run starts upright.
			mAngle = 0;
		}
	}
	
	public boolean isLoading () {
		return (status & 0x08) > 0;
	}
	
	public int getPressedImg() {
		return mPressedImg;
	}

	public void setPressedImg(int resId) {
		this.mPressedImg = resId;
	}

	public int getNormalImg() {
		return mNormalImg;
	}

	public void setNormalImg(int resId) {
		this.mNormalImg = resId;
	}
	
	public int getOnImg() {
		return mOnImg;
	}

	public void setOnImg(int resId) {
		this.mOnImg = resId;
	}
	
	public int getRightImg() {
		return mRightImg;
	}

	public void setRightImg(int rightImg) {
		this.mRightImg = rightImg;
	}

	public int getLoadingImg() {
		return mLoadingImg;
	}

	public void setLoadingImg(int loadingImg) {
		this.mLoadingImg = loadingImg;
	}

	public void setName(String txt){
		mName = txt;
	}
	
	public void setLeftImg(int resId) {
		this.mLeftImg = resId;
	}
	
	private void drawMainImg(Canvas canvas) {
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		// Width available for the image, which is also part of the cache key.
		int imgWidth = mWidth - gap * 2;
		mPaint.reset();
		mPaint.setAntiAlias(true);
		Bitmap mainImg = null;
		// Order of choice: the pressed image when pressed and set, then the on image when
		// highlighted and set, otherwise the normal image.
		if (getPressed() && (mPressedImg != 0)) {
			mainImg = LruCacheManager.getInstance(mContext).get(mPressedImg 
					+ "," + imgWidth);
		} else {
			if (isHightLight() && mOnImg != 0) {
				if (mOnImg != 0) {
					mainImg = LruCacheManager.getInstance(mContext).get(mOnImg 
							+ "," + imgWidth);
				}
			} else {
				mainImg = LruCacheManager.getInstance(mContext).get(mNormalImg 
						+ "," + imgWidth);
			}
		}
		// The image frame is worked out from the first bitmap drawn after each measure, and kept
		// for later draws.
		if (imgFrame == null) {
			imgWidth = mainImg.getWidth();
			imgWidth = imgWidth < mWidth - gap * 2 ? imgWidth : mWidth - gap * 2;
			int imgHeight = mainImg.getHeight();
			// Keeps the aspect ratio: a 100x50 bitmap with 160 px available stays 100x50 and, with
			// mWidth 200, starts at left (200 - 100) / 2 = 50.
			imgHeight = (int) ((float) imgHeight / mainImg.getWidth() * imgWidth);
			int l = (mWidth - imgWidth) / 2;
			imgFrame = new Rect(l, gap, l + imgWidth, gap + imgHeight);
		}
		Rect dst = new Rect(imgFrame);
		// Without a pressed image, feedback is drawn by scaling red by mCurrentFilter and
		// shrinking the rectangle by the same number of pixels; at 10 the red is multiplied by 10
		// and each side moves in 10 px.
		if (mPressedImg == 0) {
			if (getPressed()) {
				mCurrentFilter = mTargetFilter;
			} else if (mCurrentFilter > mTargetFilter) {
				// Pressing jumps straight to the target, and release steps down one unit per
				// frame.
				mCurrentFilter --;
			}
			float[] colorMatrix = new float[]{ 
		    		mCurrentFilter, 0, 0, 0, 0,
		    		0, 1, 0, 0, 0, 
		    		0, 0, 1, 0, 0, 
		    		0, 0, 0, 1, 0
		    };
			ColorMatrixColorFilter cmcf = new ColorMatrixColorFilter(colorMatrix);
			mPaint.setColorFilter(cmcf);
			dst.left += mCurrentFilter;
			dst.top += mCurrentFilter;
			dst.right -= mCurrentFilter;
			dst.bottom -= mCurrentFilter;
		}
		if (mCurrentFilter == 0) {
			// A value of 0 would zero the red channel, so the filter is cleared and the image
			// draws unchanged.
			mPaint.setColorFilter(null);
		}
		canvas.drawBitmap(mainImg, null, dst, mPaint);
		mPaint.setColorFilter(null);
		if (mCurrentFilter != mTargetFilter) {
			// Keeps requesting frames until the release animation reaches its target.
			invalidate();
		}
	}
	
	private void drawName(Canvas canvas) {
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(getContext().getResources().getColor(this.txtColor));
		
		mPaint.setTextSize(mTxtSize);
		String txt = mName;
		// If the name does not fit in mWidth - gap, it keeps one character fewer than fit and adds
		// "...": with 10 of 15 fitting, 9 characters plus "..." are drawn.
		int len = mPaint.breakText(txt, true, mWidth - gap, null);
		String sub = txt;
		if (len < txt.length()) {
			sub = txt.substring(0, len - 1);
			sub += "...";
		}
		Rect r = new Rect();
		mPaint.getTextBounds(sub, 0, sub.length(), r);
		// The baseline sits 1.5 gaps below the image, so drawMainImg must run first to set
		// imgFrame.
		canvas.drawText(sub, (mWidth - r.width()) / 2, imgFrame.bottom + gap + gap / 2, mPaint);
	}

	/**
	 * 绘制状态图标
	 */
	private void drawStatusIcon(Canvas canvas) {
		int margin = SystemUtil.dip2px(mContext, 5);
		if (isLoading()) {
			drawLoadingIcon(canvas);
		} else {
			if (isLeftIconShow()) {
				// Icon keys are the resource id alone, with no width part.
				Bitmap iconBmp = LruCacheManager.getInstance(mContext).get(mLeftImg + "");
				canvas.drawBitmap(iconBmp, 0 + margin, 0 + margin, null);
			}
		}
		// The right icon is drawn whether or not loading is shown.
		if (isRightIconShow()) {
			Bitmap iconBmp = LruCacheManager.getInstance(mContext).get(mRightImg + "");
			int _w = iconBmp.getWidth();
			canvas.drawBitmap(iconBmp, mWidth - _w - margin, margin, null);
		}
	}

	private void drawLoadingIcon(Canvas canvas) {
		int margin = SystemUtil.dip2px(mContext, 5);
		Bitmap iconBmp = LruCacheManager.getInstance(mContext).get(mLoadingImg + "");
		mMatrix.reset();
		mMatrix.postTranslate(0 + margin, 0 + margin);
		// Rotates about the icon centre, offset by the margin; at 5 degrees per frame a full turn
		// takes 72 frames.
		mMatrix.postRotate(mAngle, iconBmp.getWidth() / 2 + margin, iconBmp.getHeight() / 2 + margin);
		mAngle += 5.0f;
		canvas.drawBitmap(iconBmp,mMatrix, null);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The super call keeps click handling, and returning true keeps the rest of the gesture
		// coming to this view.
		super.onTouchEvent(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			setPresseState(true);
			mTargetFilter = 10;
			break;
		// Falls through into the up case so that cancel also resets the target.
		case MotionEvent.ACTION_CANCEL:
			setPresseState(false);
		case MotionEvent.ACTION_UP:
			setPresseState(false);
			mTargetFilter = 0;
			break;
		case MotionEvent.ACTION_OUTSIDE:
			// Only clears the pressed bit and leaves the target unchanged.
			setPresseState(false);
			break;
		}
		invalidate();
		return true;
	}
	
	@Override
	public boolean performClick() {
		return super.performClick();
	}

	@Override
	public boolean performLongClick() {
		return super.performLongClick();
	}
	
}
