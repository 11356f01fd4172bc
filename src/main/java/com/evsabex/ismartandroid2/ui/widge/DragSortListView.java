package com.evsabex.ismartandroid2.ui.widge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * ListView whose rows can be dragged to another place. Its {@link DragSortController} starts a
 * drag; the row then floats under the finger (its place left empty) and, when the finger is
 * lifted, the {@link DropListener} is told the row's old and new position.
 */
public class DragSortListView extends ListView {

	public interface DropListener {
		void drop(int from, int to);
	}

	private DropListener mDropListener;
	private DragSortController mFloatViewManager;
	private View mFloatView;
	private int mSrcPos = INVALID_POSITION;
	/** Top of the float view, and the finger's distance from it. */
	private int mFloatTop;
	private int mTouchOffset;
	private final Point mFloatLoc = new Point();
	private final Point mTouchLoc = new Point();

	public DragSortListView(Context context) {
		super(context);
	}

	public DragSortListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDropListener(DropListener l) {
		mDropListener = l;
	}

	public void setFloatViewManager(DragSortController manager) {
		mFloatViewManager = manager;
	}

	public boolean isDragging() {
		return mFloatView != null;
	}

	/**
	 * Starts dragging the row at position (an adapter position, headers not counted) from the
	 * touch y; false when there is nothing to drag.
	 */
	public boolean startDrag(int position, int y) {
		View row = getChildAt(position + getHeaderViewsCount() - getFirstVisiblePosition());
		// Only one drag runs at a time, and it needs a controller and a row on screen.
		if (mFloatView != null || mFloatViewManager == null || row == null) {
			return false;
		}
		View floatView = mFloatViewManager.onCreateFloatView(position);
		if (floatView == null) {
			return false;
		}
		// The float view gets the list's width and its own natural height. It is laid out at 0,0
		// and moved by mFloatTop when drawn.
		floatView.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		floatView.layout(0, 0, floatView.getMeasuredWidth(), floatView.getMeasuredHeight());
		mFloatView = floatView;
		mSrcPos = position;
		mFloatTop = row.getTop();
		// This keeps the finger at the same point on the float view. For example, a row top of 200
		// and a touch at 230 give an offset of 30, so a finger at 500 puts the top at 470.
		mTouchOffset = y - mFloatTop;
		// The list's own handling of this gesture (scroll, click, long press) ends here.
		MotionEvent cancel = MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, y, 0);
		super.onTouchEvent(cancel);
		cancel.recycle();
		invalidate();
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The controller sees the touch before a row's child (the handle) takes it, so a drag can start.
		if (mFloatViewManager != null) {
			mFloatViewManager.onTouch(this, ev);
		}
		// While dragging, the list takes every event away from its rows.
		return isDragging() || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mFloatView == null) {
			return super.onTouchEvent(ev);
		}
		int y = (int) ev.getY();
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_MOVE:
				mFloatTop = y - mTouchOffset;
				mFloatLoc.set(0, mFloatTop);
				mTouchLoc.set((int) ev.getX(), y);
				mFloatViewManager.onDragFloatView(mFloatView, mFloatLoc, mTouchLoc);
				// Near the top or bottom edge the list scrolls on.
				int edge = mFloatView.getHeight() / 2;
				if (y < edge) {
					smoothScrollBy(-edge, 0);
				} else if (y > getHeight() - edge) {
					smoothScrollBy(edge, 0);
				}
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
				mFloatTop = y - mTouchOffset;
				stopDrag(true);
				break;
			case MotionEvent.ACTION_CANCEL:
				// A cancelled drag ends without calling the DropListener.
				stopDrag(false);
				break;
			default:
				break;
		}
		return true;
	}

	/** Ends the drag; with drop, the row goes where the middle of the float view is. */
	private void stopDrag(boolean drop) {
		int from = mSrcPos;
		// Must run before mFloatView is cleared, because dropPosition reads its height.
		int to = dropPosition();
		mFloatViewManager.onDestroyFloatView(mFloatView);
		mFloatView = null;
		mSrcPos = INVALID_POSITION;
		// This undoes the 0 alpha that dispatchDraw gave the source row.
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setAlpha(1f);
		}
		invalidate();
		if (drop && mDropListener != null) {
			mDropListener.drop(from, to);
		}
	}

	private int dropPosition() {
		int headers = getHeaderViewsCount();
		int count = getCount() - headers - getFooterViewsCount();
		int middle = mFloatTop + mFloatView.getHeight() / 2;
		int pos = pointToPosition(getWidth() / 2, middle);
		if (pos == INVALID_POSITION) {
			View first = getChildAt(0);
			// When the middle falls between rows or outside them: above the first child gives the
			// first visible position, otherwise the last.
			pos = first != null && middle < first.getTop() ? getFirstVisiblePosition() : getLastVisiblePosition();
		}
		// Clamped to the adapter rows 0..count-1, with headers and footers excluded.
		return Math.max(0, Math.min(pos - headers, count - 1));
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		if (mFloatView != null) {
			// The dragged row's own place stays empty while it floats.
			int first = getFirstVisiblePosition() - getHeaderViewsCount();
			for (int i = 0; i < getChildCount(); i++) {
				getChildAt(i).setAlpha(first + i == mSrcPos ? 0f : 1f);
			}
		}
		super.dispatchDraw(canvas);
		if (mFloatView != null) {
			canvas.save();
			canvas.translate(0, mFloatTop);
			mFloatView.draw(canvas);
			canvas.restore();
		}
	}
}
