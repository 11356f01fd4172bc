/*
 * Tiles are rebuilt from the adapter by rebuild, both on setAdapter and from a pre-draw check
 * while the view is attached. onTouchEvent drives a gesture: the down event posts the long-press
 * runnable, a move past the touch slop either cancels it or carries the picked-up tile, and the up
 * event ends in either a drop or a click. dragged is the index of the picked-up child, and layout,
 * drawing order, hit testing and drop all read it, so the child order must not change while it is
 * set.
 */
package com.evsabex.ismartandroid2.ui.widge;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;

/**
 * Grid of cellWidth x cellHeight tiles from a {@link DraggableGridViewAdapter}. A tap reports
 * the tile to the item click listener; a long press picks the tile up, it follows the finger and
 * is put down at the tile under the finger, which the {@link OnRearrangeListener} is told. The
 * adapter only marks its data changed, so the grid looks for that before each frame is drawn.
 */
public class DraggableGridView extends ViewGroup {

	private DraggableGridViewAdapter<?> adapter;
	private int cellWidth = 1;
	private int cellHeight = 1;
	private AdapterView.OnItemClickListener onItemClickListener;
	private OnRearrangeListener onRearrangeListener;

	private int dragged = -1;
	private int downX, downY, lastX, lastY;
	/**
	 * Set once the finger leaves the touch slop; a lifted finger that has moved does not count as
	 * a tap.
	 */
	private boolean moved;
	private final int touchSlop;
	private final Handler handler = new Handler();

	private final ViewTreeObserver.OnPreDrawListener updateCheck = new ViewTreeObserver.OnPreDrawListener() {
		@Override
		public boolean onPreDraw() {
			// Rebuilding waits until no tile is dragged, since dragged is an index into the
			// current children.
			if (adapter != null && adapter.isNeedUpdate() && dragged == -1) {
				rebuild();
				// This frame is dropped; the next one shows the new tiles.
				return false;
			}
			return true;
		}
	};

	private final Runnable longPress = new Runnable() {
		@Override
		public void run() {
			// Uses the down point, not the current one; it only runs if no move past the slop
			// removed it first.
			int index = getIndexFromCoor(downX, downY);
			if (index != -1) {
				dragged = index;
				getChildAt(index).setScaleX(1.1f);
				getChildAt(index).setScaleY(1.1f);
				invalidate();
			}
		}
	};

	public DraggableGridView(Context context) {
		this(context, null);
	}

	public DraggableGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setChildrenDrawingOrderEnabled(true);
	}

	public void setAdapter(DraggableGridViewAdapter<?> adapter) {
		this.adapter = adapter;
		rebuild();
	}

	public void setCellWidth(int cellWidth) {
		this.cellWidth = cellWidth;
		requestLayout();
	}

	public void setCellHeight(int cellHeight) {
		this.cellHeight = cellHeight;
		requestLayout();
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener l) {
		onItemClickListener = l;
	}

	public void setOnRearrangeListener(OnRearrangeListener l) {
		onRearrangeListener = l;
	}

	/**
	 * Needs a set adapter. Every tile is a new view from getView with nothing to reuse, and
	 * clearing the flag stops updateCheck from rebuilding again on the next frame.
	 */
	private void rebuild() {
		removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			addView(adapter.getView(i, null, this));
		}
		adapter.setNeedUpdate(false);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		getViewTreeObserver().addOnPreDrawListener(updateCheck);
	}

	@Override
	protected void onDetachedFromWindow() {
		getViewTreeObserver().removeOnPreDrawListener(updateCheck);
		// Otherwise a pending long press could still run after the view is gone.
		handler.removeCallbacks(longPress);
		super.onDetachedFromWindow();
	}

	private int getColCount() {
		// cellWidth must be above zero, and there is at least one column even when the view is
		// narrower than a cell.
		return Math.max(1, getWidth() / cellWidth);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int cols = Math.max(1, width / cellWidth);
		// Rows are rounded up: 7 tiles in 3 columns give (7 + 2) / 3 = 3 rows.
		int rows = (getChildCount() + cols - 1) / cols;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(cellHeight, MeasureSpec.EXACTLY));
		}
		setMeasuredDimension(width, resolveSize(rows * cellHeight, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int cols = getColCount();
		// Spare width is split into equal gaps, one before each column and one after the last.
		// Width 480 and cellWidth 100 give 4 columns and gaps of 80 / 5 = 16, so tile 1 starts at
		// 16 + 116 = 132.
		int padding = (getWidth() - cols * cellWidth) / (cols + 1);
		for (int i = 0; i < getChildCount(); i++) {
			int left;
			int top;
			if (i == dragged) {
				// The dragged tile is centred on the last touch point instead of its cell.
				left = lastX - cellWidth / 2;
				top = lastY - cellHeight / 2;
			} else {
				left = padding + (i % cols) * (cellWidth + padding);
				top = (i / cols) * cellHeight;
			}
			getChildAt(i).layout(left, top, left + cellWidth, top + cellHeight);
		}
	}

	@Override
	protected int getChildDrawingOrder(int childCount, int i) {
		// The dragged tile is drawn last, over the others.
		if (dragged == -1 || dragged >= childCount) {
			return i;
		}
		// Example: with 4 children and dragged 1, the draw order is 0, 2, 3, 1.
		if (i == childCount - 1) {
			return dragged;
		}
		return i >= dragged ? i + 1 : i;
	}

	/** The tile at x, y, or -1. */
	private int getIndexFromCoor(int x, int y) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (i != dragged && x >= child.getLeft() && x < child.getRight() && y >= child.getTop()
					&& y < child.getBottom()) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Every touch comes to onTouchEvent; the tiles themselves never get one.
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = lastX = x;
				downY = lastY = y;
				moved = false;
				handler.postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
				// Keeps the parent from taking the gesture, for example to scroll, so a drag can
				// follow.
				getParent().requestDisallowInterceptTouchEvent(true);
				break;
			case MotionEvent.ACTION_MOVE:
				if (Math.abs(x - downX) > touchSlop || Math.abs(y - downY) > touchSlop) {
					moved = true;
					if (dragged == -1) {
						handler.removeCallbacks(longPress);
					}
				}
				lastX = x;
				lastY = y;
				if (dragged != -1) {
					// Relayout so that onLayout moves the tile under the finger.
					requestLayout();
				}
				break;
			case MotionEvent.ACTION_UP:
				handler.removeCallbacks(longPress);
				if (dragged != -1) {
					drop(x, y);
				} else if (!moved && onItemClickListener != null) {
					int index = getIndexFromCoor(x, y);
					if (index != -1) {
						// The index is passed as both position and id, with no AdapterView.
						onItemClickListener.onItemClick(null, getChildAt(index), index, index);
					}
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				handler.removeCallbacks(longPress);
				if (dragged != -1) {
					// A cancelled drag puts the tile back without reordering or telling the
					// listener.
					endDrag();
				}
				break;
			default:
				break;
		}
		return true;
	}

	private void drop(int x, int y) {
		int from = dragged;
		// getIndexFromCoor skips the dragged tile, so to is the tile under it, or -1 over empty
		// space.
		int to = getIndexFromCoor(x, y);
		View v = getChildAt(from);
		endDrag();
		if (to != -1 && to != from) {
			// Remove, then insert: in A B C D E, dragging B onto E gives A C D E B, while dragging
			// E onto B gives A E B C D.
			removeViewAt(from);
			addView(v, to);
			if (onRearrangeListener != null) {
				onRearrangeListener.onRearrange(from, to);
			}
		}
	}

	private void endDrag() {
		View v = getChildAt(dragged);
		v.setScaleX(1f);
		v.setScaleY(1f);
		dragged = -1;
		requestLayout();
	}
}
