package com.evsabex.ismartandroid2.ui.widge;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Button;

import com.evsabex.ismartandroid2.iSmartApplication;

import java.util.Map;

/**
 * Grid of square cells for the keys of a custom remote. Children take the cells of their
 * {@link LayoutParams} size, placed in order row by row; the edit view (the add tile) comes last.
 * A tap or long press goes to the {@link OnChildClickListener}. In edit mode a key is dragged
 * instead: put down on another key it takes that key's place, put down on the edit view it is
 * removed and the {@link OnViewRemoveListener} told.
 */
public class DragGridLayout extends ViewGroup {

	private Map<String, String> deviceModelMap;
	private int cellCount = 1;
	private int cellWidth = 1;
	private int rows;
	private boolean editMode;
	private View editView;
	private OnChildClickListener onChildClickListener;
	private OnViewRemoveListener removeListener;

	private View touched;
	private View dragged;
	private int dragFrom;
	private boolean longPressed;
	private int downX, downY, lastX, lastY;
	private final int touchSlop;
	private final Handler handler = new Handler();

	public interface OnChildClickListener {
		void OnClickListener(View v);

		boolean OnLongClickListener(View v);
	}

	public interface OnViewRemoveListener {
		void onRemove(View view, DragGridLayout parent);
	}

	/** Size of a child in cells. */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		int horizontalSize = 1;
		int verticalSize = 1;

		public LayoutParams() {
			super(WRAP_CONTENT, WRAP_CONTENT);
		}

		public void setHorizontalSize(int cells) {
			horizontalSize = cells;
		}

		public void setVerticalSize(int cells) {
			verticalSize = cells;
		}
	}

	private final Runnable longPress = new Runnable() {
		@Override
		public void run() {
			longPressed = true;
			// In edit mode a long press on a key starts a drag. A long press on editView, or
			// outside edit mode, goes to OnLongClickListener.
			if (editMode && touched != editView) {
				dragged = touched;
				dragFrom = indexOfChild(dragged);
				dragged.setAlpha(0.6f);
				// Drawn over the other keys while it moves.
				dragged.setTranslationZ(8f);
			} else if (onChildClickListener != null) {
				onChildClickListener.OnLongClickListener(touched);
			}
		}
	};

	public DragGridLayout(Context context) {
		this(context, null);
	}

	public DragGridLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/** The device (its model map) whose keys the grid holds. */
	public void setData(Map<String, String> deviceModelMap) {
		this.deviceModelMap = deviceModelMap;
	}

	/** cellWidth: width of a cell in px; rows: the least number of rows to show. */
	public void setParameters(iSmartApplication app, int cellWidth, int rows) {
		this.cellWidth = Math.max(1, cellWidth);
		this.rows = rows;
		// A row holds the display's width divided by the cell width, at least 1; for example 1080
		// px wide with cellWidth 270 gives 4 cells. The view's own width is not used.
		cellCount = Math.max(1, app.getResources().getDisplayMetrics().widthPixels / this.cellWidth);
		requestLayout();
	}

	/** Number of cells in a row. */
	public int getCellCount() {
		return cellCount;
	}

	public void setEditView(Button view) {
		if (editView != null) {
			removeView(editView);
		}
		editView = view;
		addView(view);
	}

	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
	}

	public boolean isEditMode() {
		return editMode;
	}

	public void setOnChildClickListener(OnChildClickListener l) {
		onChildClickListener = l;
	}

	public void setRemoveListener(OnViewRemoveListener l) {
		removeListener = l;
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams();
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new LayoutParams();
	}

	/** Lays the children out in order (editView last) and returns the number of rows used. */
	private int place(boolean layout) {
		int col = 0;
		int row = 0;
		int rowHeight = 0;
		// The loop runs one step past the last child so that editView is placed after every other
		// child, whatever its index among the children.
		for (int i = 0; i < getChildCount() + 1; i++) {
			View child = i < getChildCount() ? getChildAt(i) : editView;
			// editView met at its own index is skipped, because the extra last step places it. A
			// null editView is skipped as well.
			if (child == null || (child == editView && i < getChildCount())) {
				continue;
			}
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			// A child wider than a row is counted as one full row, so it still gets a row of its
			// own.
			int w = Math.min(lp.horizontalSize, cellCount);
			// A child that does not fit in the rest of the row starts a new row below the tallest
			// child of this row. For example, with 4 cells, widths 3 then 2 put the second child
			// at column 0 of the next row.
			if (col + w > cellCount) {
				col = 0;
				row += rowHeight;
				rowHeight = 0;
			}
			if (layout) {
				int left = col * cellWidth;
				int top = row * cellWidth;
				// The dragged key is drawn centred under the finger, but it still takes up its
				// cell, so the other keys do not move.
				if (child == dragged) {
					left = lastX - child.getMeasuredWidth() / 2;
					top = lastY - child.getMeasuredHeight() / 2;
				}
				child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
			}
			col += w;
			rowHeight = Math.max(rowHeight, lp.verticalSize);
		}
		// Counted in cells: the rows passed plus the height of the last row.
		return row + rowHeight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			child.measure(MeasureSpec.makeMeasureSpec(lp.horizontalSize * cellWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(lp.verticalSize * cellWidth, MeasureSpec.EXACTLY));
		}
		int height = Math.max(rows, place(false)) * cellWidth;
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		place(true);
	}

	private View childAt(int x, int y) {
		// The search runs from the last child back. The dragged key is skipped, so on a drop the
		// key under it is found.
		for (int i = getChildCount() - 1; i >= 0; i--) {
			View child = getChildAt(i);
			if (child != dragged && x >= child.getLeft() && x < child.getRight() && y >= child.getTop()
					&& y < child.getBottom()) {
				return child;
			}
		}
		return null;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Every touch is taken from the children; taps and long presses reach them only through
		// onChildClickListener.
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
				longPressed = false;
				// This is null on empty space; then nothing is pressed and no long press is
				// scheduled.
				touched = childAt(x, y);
				if (touched != null) {
					touched.setPressed(true);
					handler.postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
				}
				break;
			case MotionEvent.ACTION_MOVE:
				lastX = x;
				lastY = y;
				if (dragged != null) {
					requestLayout();
				} else if (touched != null && (Math.abs(x - downX) > touchSlop || Math.abs(y - downY) > touchSlop)) {
					handler.removeCallbacks(longPress);
					touched.setPressed(false);
					touched = null;
				}
				break;
			case MotionEvent.ACTION_UP:
				handler.removeCallbacks(longPress);
				if (dragged != null) {
					drop(childAt(x, y));
				} else if (touched != null) {
					touched.setPressed(false);
					// A tap is not reported if the long press already fired.
					if (!longPressed && onChildClickListener != null) {
						onChildClickListener.OnClickListener(touched);
					}
				}
				touched = null;
				break;
			case MotionEvent.ACTION_CANCEL:
				handler.removeCallbacks(longPress);
				if (touched != null) {
					touched.setPressed(false);
				}
				if (dragged != null) {
					// drop(null) puts the key back at dragFrom.
					drop(null);
				}
				touched = null;
				break;
			default:
				break;
		}
		return true;
	}

	private void drop(View target) {
		View view = dragged;
		// dragged is cleared first so that the next layout puts the key back into a cell.
		dragged = null;
		view.setAlpha(1f);
		view.setTranslationZ(0f);
		view.setPressed(false);
		if (target != null && target == editView) {
			removeView(view);
			if (removeListener != null) {
				removeListener.onRemove(view, this);
			}
		} else {
			// Back to its place, or to the place of the key it was put down on.
			int to = target != null ? indexOfChild(target) : dragFrom;
			removeView(view);
			addView(view, to);
		}
		requestLayout();
	}
}
