package com.evsabex.ismartandroid2.ui.widge;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import java.util.HashSet;
import java.util.Set;

/**
 * ListView whose rows open to the left by a horizontal swipe: an open row is moved left so that
 * offsetLeft px of it stay in place of its full width, showing what lies at its right end (the
 * delete button). The {@link SwipeListViewListener} hears of taps, opening, closing and removal.
 */
public class SwipeListView extends ListView {

	private SwipeListViewListener listener;
	private int swipeActionLeft;
	private int offsetLeft;
	private long animationTime;
	private boolean swipeOpenOnLongPress = true;

	/**
	 * Positions of the open rows; positions, not views, since rows are reused.
	 */
	private final Set<Integer> opened = new HashSet<Integer>();
	private final int touchSlop;
	private int downPosition = INVALID_POSITION;
	private View downView;
	private float downX;
	private float downY;
	private boolean swiping;

	public SwipeListView(Context context) {
		this(context, null);
	}

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Moves shorter than this are not swipes.
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// Rows are reused for other positions when the list scrolls: scrolling closes the rows.
		setRecyclerListener(new RecyclerListener() {
			@Override
			public void onMovedToScrapHeap(View view) {
				// A reused row must not keep the offset of the row it was before.
				view.setTranslationX(0);
				if (!opened.isEmpty()) {
					closeOpenedItems();
				}
			}
		});
	}

	public void setSwipeListViewListener(SwipeListViewListener listener) {
		this.listener = listener;
	}

	/** The action of a swipe to the left; only revealing (0) is done. */
	public void setSwipeActionLeft(int swipeActionLeft) {
		this.swipeActionLeft = swipeActionLeft;
	}

	public void setOffsetLeft(int offsetLeft) {
		this.offsetLeft = offsetLeft;
	}

	public void setAnimationTime(long animationTime) {
		this.animationTime = animationTime;
	}

	/** Whether a long press opens the row. */
	public void setSwipeOpenOnLongPress(boolean swipeOpenOnLongPress) {
		this.swipeOpenOnLongPress = swipeOpenOnLongPress;
		setOnItemLongClickListener(swipeOpenOnLongPress ? new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
				open(position);
				return true;
			}
		} : null);
	}

	/**
	 * How far an open row moves: width 720, offsetLeft 120 gives 600 px; never below 0.
	 */
	private int openDistance() {
		return Math.max(0, getWidth() - offsetLeft);
	}

	private View rowAt(int position) {
		// Null when the position is off screen.
		return getChildAt(position - getFirstVisiblePosition());
	}

	private void moveRow(int position, float x) {
		View row = rowAt(position);
		if (row != null) {
			row.animate().translationX(x).setDuration(animationTime);
		}
	}

	private void open(int position) {
		opened.add(position);
		moveRow(position, -openDistance());
		if (listener != null) {
			listener.onOpened(position, false);
		}
	}

	/** Closes the row at position. */
	public void closeAnimate(int position) {
		if (opened.remove(position)) {
			moveRow(position, 0);
			if (listener != null) {
				listener.onClosed(position, false);
			}
		}
	}

	/** Closes every open row. */
	public void closeOpenedItems() {
		// A copy, since closeAnimate removes from opened while this loops.
		for (Integer position : new HashSet<Integer>(opened)) {
			closeAnimate(position);
		}
	}

	/** Tells the listener the row at position is to go (it removes it from the data). */
	public void dismiss(int position) {
		// Rows are reset at once, without onClosed, before the listener changes the data.
		opened.clear();
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setTranslationX(0);
		}
		if (listener != null) {
			listener.onDismiss(new int[]{position});
		}
	}

	@Override
	public boolean performItemClick(View view, int position, long id) {
		// The listener hears of the tap before the normal item click runs.
		if (listener != null) {
			listener.onClickFrontView(position);
		}
		return super.performItemClick(view, position, id);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
			swiping = false;
			// The row under the down point; downView stays null off the rows, and no swipe can
			// then start.
			downPosition = pointToPosition((int) downX, (int) downY);
			downView = downPosition == INVALID_POSITION ? null : rowAt(downPosition);
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && isHorizontalSwipe(ev)) {
			// From here on the list takes the gesture from the row's children.
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	private boolean isHorizontalSwipe(MotionEvent ev) {
		float dx = Math.abs(ev.getX() - downX);
		// A swipe is past the touch slop and more sideways than up or down.
		return downView != null && dx > touchSlop && dx > Math.abs(ev.getY() - downY);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_MOVE:
				if (!swiping && isHorizontalSwipe(ev)) {
					swiping = true;
					if (listener != null) {
						listener.onStartOpen(downPosition, swipeActionLeft, false);
					}
					// The list gets a cancel so it drops its press, scroll and long-press state
					// for this gesture.
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(cancel);
					cancel.recycle();
				}
				if (swiping) {
					// An open row is dragged from its open place, and x stays in -openDistance..0:
					// open by 600, a 200 px move right gives -400.
					float start = opened.contains(downPosition) ? -openDistance() : 0;
					float x = Math.max(-openDistance(), Math.min(0, start + ev.getX() - downX));
					downView.setTranslationX(x);
					if (listener != null) {
						listener.onMove(downPosition, x);
					}
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (swiping) {
					swiping = false;
					// Removed first, as open adds it back; closing calls onClosed even for a row
					// that was not open.
					opened.remove(downPosition);
					// Past half the distance it opens: with 600, -350 opens and -250 closes.
					if (downView.getTranslationX() < -openDistance() / 2f) {
						open(downPosition);
					} else {
						moveRow(downPosition, 0);
						if (listener != null) {
							listener.onClosed(downPosition, false);
						}
					}
					return true;
				}
				break;
			default:
				break;
		}
		return super.onTouchEvent(ev);
	}
}
