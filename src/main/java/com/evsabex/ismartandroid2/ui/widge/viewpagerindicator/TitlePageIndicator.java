/*
 * Draws the titles of the current page and up to two pages on each side, spaced half a width
 * apart. Titles fade and lose bold the farther they are from the centre, and a fixed underline
 * marks the middle third. The pager drives the strip through onPageScrolled, which sets
 * mCurrentPage and mPageOffset for drawing. Each pager callback is also passed on to the listener
 * from setOnPageChangeListener. setViewPager must be called before setCurrentItem, which calls
 * into the pager.
 */
package com.evsabex.ismartandroid2.ui.widge.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * Strip of page titles over a ViewPager: the current page's title in the middle, the previous
 * and next ones at the sides, sliding as the pages scroll. A tap on a side goes to that page.
 */
public class TitlePageIndicator extends View implements PageIndicator {

	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	private int mCurrentPage;
	private float mPageOffset;
	private final Paint mPaintText = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintLine = new Paint();

	public TitlePageIndicator(Context context) {
		this(context, null);
	}

	public TitlePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaintText.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15,
				getResources().getDisplayMetrics()));
		mPaintText.setTextAlign(Paint.Align.CENTER);
		mPaintLine.setColor(Color.WHITE);
		mPaintLine.setStrokeWidth(3);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Asks for two lines of text height, and resolveSize keeps that height unless the parent's
		// spec limits it.
		int height = (int) (mPaintText.getFontSpacing() * 2);
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		PagerAdapter adapter = mViewPager == null ? null : mViewPager.getAdapter();
		if (adapter == null || adapter.getCount() == 0) {
			return;
		}
		int width = getWidth();
		// ascent is negative, so this baseline centres the text block vertically.
		float baseline = (getHeight() - mPaintText.ascent() - mPaintText.descent()) / 2;
		// Each title sits half a view width from its neighbour, moved with the pages.
		float step = width / 2f;
		for (int page = mCurrentPage - 2; page <= mCurrentPage + 2; page++) {
			// Pages outside the adapter's range get no title.
			if (page < 0 || page >= adapter.getCount()) {
				continue;
			}
			// For example, with width 600, current page 3 and offset 0.5, page 4 is drawn at 300 +
			// 0.5 * 300 = 450 and page 3 at 150.
			float center = width / 2f + (page - mCurrentPage - mPageOffset) * step;
			// distance is 0 at the centre and reaches 1 at half a width or more.
			float distance = Math.min(1f, Math.abs(center - width / 2f) / step);
			CharSequence title = adapter.getPageTitle(page);
			mPaintText.setColor(Color.WHITE);
			// Alpha goes from 255 at the centre to 127 at full distance.
			mPaintText.setAlpha((int) (255 * (1 - 0.5f * distance)));
			// A title is bold while it is within a quarter width of the centre.
			mPaintText.setFakeBoldText(distance < 0.5f);
			canvas.drawText(title == null ? "" : title.toString(), center, baseline, mPaintText);
		}
		// The underline spans the middle third of the view, 2 px above the bottom edge.
		canvas.drawLine(width / 3f, getHeight() - 2, width * 2 / 3f, getHeight() - 2, mPaintLine);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mViewPager == null || mViewPager.getAdapter() == null) {
			return false;
		}
		// Lifting in the left third goes back a page and in the right third goes forward a page.
		// The middle third and the first or last page do nothing.
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			float third = getWidth() / 3f;
			if (ev.getX() < third && mCurrentPage > 0) {
				mViewPager.setCurrentItem(mCurrentPage - 1);
			} else if (ev.getX() > 2 * third && mCurrentPage < mViewPager.getAdapter().getCount() - 1) {
				mViewPager.setCurrentItem(mCurrentPage + 1);
			}
		}
		// Returning true for every event, the down event included, keeps the gesture coming so
		// that the up event arrives.
		return true;
	}

	@Override
	public void setViewPager(ViewPager view) {
		// Passing the same pager again does nothing. An earlier pager's listener is cleared so
		// that only one pager drives this view.
		if (mViewPager == view) {
			return;
		}
		if (mViewPager != null) {
			mViewPager.setOnPageChangeListener(null);
		}
		mViewPager = view;
		mViewPager.setOnPageChangeListener(this);
		// No callback has arrived from the new pager yet, so the page is read from it directly.
		mCurrentPage = mViewPager.getCurrentItem();
		invalidate();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		mViewPager.setCurrentItem(item);
		// The page is set here directly so the strip shows it without waiting for a pager
		// callback.
		mCurrentPage = item;
		invalidate();
	}

	@Override
	public void notifyDataSetChanged() {
		invalidate();
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		mCurrentPage = position;
		mPageOffset = positionOffset;
		invalidate();
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// The page is updated only when not mid-scroll. During a scroll, onPageScrolled keeps the
		// page and offset in step.
		if (mViewPager.getAdapter() != null && mPageOffset == 0) {
			mCurrentPage = position;
			invalidate();
		}
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}
}
