/*
 * Draws a vertical picker. rebuildItems fills an offscreen LinearLayout with rows from firstItem
 * around currentItem, and onDraw shifts that layout by scrollingOffset so the current row sits
 * between two grey lines at mid-height. Drags call doScroll directly, while flings and
 * programmatic scrolls drive doScroll from a Scroller through the scrollStep runnable. doScroll
 * moves currentItem whenever the offset passes half a row. When the Scroller finishes, justify
 * animates the remainder to zero and tells scroll listeners that scrolling ended.
 */
package com.evsabex.ismartandroid2.ui.widget.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.List;

/**
 * Picker wheel: shows visibleItems items of its adapter around the current one, scrolls by touch
 * and fling, settles on the nearest item and reports changes to its listeners.
 */
public class WheelView extends View {

	private static final int DEF_VISIBLE_ITEMS = 5;
	private static final int SCROLL_DURATION = 400;
	private static final int MIN_DELTA_FOR_SCROLLING = 1;

	private int currentItem = 0;
	private int visibleItems = DEF_VISIBLE_ITEMS;
	/**
	 * Height of the tallest row as measured by rebuildItems; it is 0 until the first rebuild, so
	 * getItemHeight falls back on the view height until then.
	 */
	private int itemHeight = 0;
	private boolean isCyclic = false;
	private WheelViewAdapter viewAdapter;

	private LinearLayout itemsLayout;
	/**
	 * Adapter index of the layout's first child, which may be negative or past the end; onDraw
	 * uses it to locate currentItem's row.
	 */
	private int firstItem;
	/**
	 * Pixel shift of the rows from their settled place; a positive value pulls the content down,
	 * towards earlier items, because doScroll subtracts offset / itemHeight from currentItem.
	 */
	private int scrollingOffset;
	private boolean isScrollingPerformed;
	private final List<View> recycle = new LinkedList<View>();

	private GestureDetector gestureDetector;
	private Scroller scroller;
	/**
	 * Last Scroller y read by scrollStep; it is reset to 0 before each fling or startScroll
	 * because both start at y 0.
	 */
	private int lastScrollY;
	private final Paint linePaint = new Paint();

	private final List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new LinkedList<OnWheelScrollListener>();

	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			invalidateWheel(false);
		}

		@Override
		public void onInvalidated() {
			invalidateWheel(true);
		}
	};

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				startScrolling();
				doScroll((int) -distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				lastScrollY = 0;
				// velocityY is negated as distanceY is in onScroll, so after scrollStep's
				// last-minus-current the offset moves the way the finger moved; the y bounds are
				// wide enough that the fling is never clamped.
				scroller.fling(0, 0, 0, (int) -velocityY, 0, 0, -0x7FFFFFFF, 0x7FFFFFFF);
				startScrolling();
				postOnAnimation(scrollStep);
				return true;
			}
		});
		gestureDetector.setIsLongpressEnabled(false);
		scroller = new Scroller(context, new DecelerateInterpolator());
		linePaint.setColor(Color.LTGRAY);
		linePaint.setStrokeWidth(2);
	}

	/** One animation step of a fling or of the settling onto an item. */
	private final Runnable scrollStep = new Runnable() {
		@Override
		public void run() {
			scroller.computeScrollOffset();
			int currY = scroller.getCurrY();
			// Scroller y grows with the scroll distance, so a run to distance d changes
			// scrollingOffset by -d in total.
			int delta = lastScrollY - currY;
			lastScrollY = currY;
			if (delta != 0) {
				doScroll(delta);
			}
			// Stop a fling that has reached the end of a non-cyclic wheel.
			if (Math.abs(currY - scroller.getFinalY()) < MIN_DELTA_FOR_SCROLLING) {
				scroller.forceFinished(true);
			}
			if (!scroller.isFinished()) {
				postOnAnimation(this);
			} else {
				justify();
			}
		}
	};

	public void setVisibleItems(int count) {
		visibleItems = count;
	}

	public int getVisibleItems() {
		return visibleItems;
	}

	public WheelViewAdapter getViewAdapter() {
		return viewAdapter;
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		// The data observer moves from the old adapter to the new one, so only the adapter being
		// shown can invalidate the wheel; cached rows are dropped because they came from the old
		// adapter.
		if (this.viewAdapter != null) {
			this.viewAdapter.unregisterDataSetObserver(dataObserver);
		}
		this.viewAdapter = viewAdapter;
		if (this.viewAdapter != null) {
			this.viewAdapter.registerDataSetObserver(dataObserver);
		}
		invalidateWheel(true);
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void removeChangingListener(OnWheelChangedListener listener) {
		changingListeners.remove(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public void removeScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.remove(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	public void setCurrentItem(int index, boolean animated) {
		int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
		if (count == 0) {
			return;
		}
		// An out-of-range index is ignored on a plain wheel and wrapped on a cyclic one; with
		// count 12, index -1 gives 11 and index 13 gives 1.
		if (index < 0 || index >= count) {
			if (!isCyclic) {
				return;
			}
			while (index < 0) {
				index += count;
			}
			index %= count;
		}
		if (index == currentItem) {
			return;
		}
		if (animated && itemHeight > 0) {
			int itemsToScroll = index - currentItem;
			if (isCyclic) {
				// This is the distance going the other way round. With count 12, current 1 and
				// index 11, the direct move is 10 forward and the way round is 12 + 1 - 11 = 2, so
				// itemsToScroll becomes -2.
				int scroll = count + Math.min(index, currentItem) - Math.max(index, currentItem);
				if (scroll < Math.abs(itemsToScroll)) {
					itemsToScroll = itemsToScroll < 0 ? scroll : -scroll;
				}
			}
			scroll(itemsToScroll, SCROLL_DURATION);
		} else {
			// Listeners run after currentItem is updated, so getCurrentItem inside onChanged
			// already returns the new index.
			scrollingOffset = 0;
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
			invalidate();
		}
	}

	public boolean isCyclic() {
		return isCyclic;
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidateWheel(false);
	}

	/** Scrolls the wheel by itemsToScroll items. */
	public void scroll(int itemsToScroll, int time) {
		int distance = itemsToScroll * getItemHeight() - scrollingOffset;
		scroller.forceFinished(true);
		lastScrollY = 0;
		// scrollStep turns the Scroller's run from 0 to distance into the opposite change of
		// scrollingOffset, so a positive itemsToScroll brings later items to the centre.
		scroller.startScroll(0, 0, 0, distance, time);
		startScrolling();
		postOnAnimation(scrollStep);
	}

	/**
	 * true drops the recycled views, the rows and the offset, as needed for a new adapter; false
	 * only moves the current rows into recycle, so the next rebuildItems refills them with fresh
	 * text.
	 */
	public void invalidateWheel(boolean clearCaches) {
		if (clearCaches) {
			recycle.clear();
			if (itemsLayout != null) {
				itemsLayout.removeAllViews();
			}
			scrollingOffset = 0;
		} else if (itemsLayout != null) {
			recycleItems();
		}
		invalidate();
	}

	private void startScrolling() {
		if (!isScrollingPerformed) {
			isScrollingPerformed = true;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingStarted(this);
			}
		}
	}

	/** Scrolls back onto the nearest item, then reports the end of scrolling. */
	private void justify() {
		// Example with 60 px rows: an offset of 20 is within half a row, so a settle to 20 runs
		// and scrollStep's deltas sum to -20, which ends at 0. An offset beyond half a row is
		// shifted by one row height so the settle lands on the neighbouring item, except at an end
		// of a plain wheel.
		if (Math.abs(scrollingOffset) > MIN_DELTA_FOR_SCROLLING) {
			int offset = scrollingOffset;
			int half = getItemHeight() / 2;
			if (offset > half && (isCyclic || currentItem > 0)) {
				offset -= getItemHeight();
			} else if (offset < -half && (isCyclic || currentItem < viewAdapter.getItemsCount() - 1)) {
				offset += getItemHeight();
			}
			lastScrollY = 0;
			scroller.startScroll(0, 0, 0, offset, SCROLL_DURATION);
			postOnAnimation(scrollStep);
			return;
		}
		// The wheel is settled within 1 px; scroll listeners hear finish once for each start.
		scrollingOffset = 0;
		invalidate();
		if (isScrollingPerformed) {
			isScrollingPerformed = false;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingFinished(this);
			}
		}
	}

	/**
	 * Example: 60 px rows, currentItem 5, offset 0 and delta 100 give count 1 and pos 4. The
	 * remainder 40 exceeds half a row, so on a plain wheel pos becomes 3 and count 2.
	 * setCurrentItem(3) then runs, and the offset becomes 100 - 120 = -20.
	 */
	private void doScroll(int delta) {
		scrollingOffset += delta;
		int itemHeight = getItemHeight();
		int count = scrollingOffset / itemHeight;
		int pos = currentItem - count;
		int itemCount = viewAdapter.getItemsCount();
		int fixPos = scrollingOffset % itemHeight;
		// A remainder of at most half a row leaves the position alone; beyond that the wheel steps
		// one more item, so the row nearest the centre becomes current.
		if (Math.abs(fixPos) <= itemHeight / 2) {
			fixPos = 0;
		}
		if (isCyclic && itemCount > 0) {
			if (fixPos > 0) {
				pos--;
				count++;
			} else if (fixPos < 0) {
				pos++;
				count--;
			}
			while (pos < 0) {
				pos += itemCount;
			}
			pos %= itemCount;
		} else {
			// On a plain wheel, pos is clamped to the first or last item and count is recomputed,
			// so the offset keeps the overshoot instead of moving past the end.
			if (pos < 0) {
				count = currentItem;
				pos = 0;
			} else if (pos >= itemCount) {
				count = currentItem - itemCount + 1;
				pos = itemCount - 1;
			} else if (pos > 0 && fixPos > 0) {
				pos--;
				count++;
			} else if (pos < itemCount - 1 && fixPos < 0) {
				pos++;
				count--;
			}
		}
		// The offset is saved here because setCurrentItem(pos, false) resets scrollingOffset to 0.
		int offset = scrollingOffset;
		if (pos != currentItem) {
			setCurrentItem(pos, false);
		} else {
			invalidate();
		}
		scrollingOffset = offset - count * itemHeight;
		// Folds a large positive offset back into one view height beyond the view; with height
		// 300, an offset of 650 becomes 650 % 300 + 300 = 350.
		if (scrollingOffset > getHeight() && getHeight() > 0) {
			scrollingOffset = scrollingOffset % getHeight() + getHeight();
		}
	}

	/**
	 * Before a row is measured, the fallback is an equal share of the view height, or 1 while the
	 * height is 0, so the divisions in doScroll never divide by zero.
	 */
	private int getItemHeight() {
		if (itemHeight != 0) {
			return itemHeight;
		}
		return getHeight() > 0 ? getHeight() / visibleItems : 1;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		rebuildItems();
		int width;
		if (widthMode == MeasureSpec.EXACTLY) {
			width = widthSize;
			itemsLayout.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		} else {
			itemsLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			itemsLayout.measure(MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			width = Math.max(itemsLayout.getMeasuredWidth(), getSuggestedMinimumWidth());
			if (widthMode == MeasureSpec.AT_MOST) {
				width = Math.min(width, widthSize);
			}
		}
		int height;
		if (heightMode == MeasureSpec.EXACTLY) {
			height = heightSize;
		} else {
			// Wrap-content height is visibleItems rows, so 5 rows of 48 px ask for 240 px, capped
			// under AT_MOST.
			height = Math.max(itemHeight * visibleItems, getSuggestedMinimumHeight());
			if (heightMode == MeasureSpec.AT_MOST) {
				height = Math.min(height, heightSize);
			}
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (itemsLayout != null) {
			itemsLayout.layout(0, 0, r - l, itemsLayout.getMeasuredHeight());
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			return;
		}
		rebuildItems();
		int width = getWidth();
		itemsLayout.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		itemsLayout.layout(0, 0, width, itemsLayout.getMeasuredHeight());
		int h = getItemHeight();
		canvas.save();
		// top is the layout y brought to the view's top so that currentItem's row is centred. With
		// 60 px rows, a 300 px view and current 3 rows after firstItem, top = 180 - 120 = 60,
		// which puts the row at 120..180 around the centre 150.
		int top = (currentItem - firstItem) * h + (h - getHeight()) / 2;
		canvas.translate(0, -top + scrollingOffset);
		itemsLayout.draw(canvas);
		canvas.restore();
		int center = getHeight() / 2;
		canvas.drawLine(0, center - h / 2, width, center - h / 2, linePaint);
		canvas.drawLine(0, center + h / 2, width, center + h / 2, linePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			return true;
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// A new touch stops any fling or settle, and the parent is told not to intercept, so
			// the drag stays with the wheel.
			scroller.forceFinished(true);
			removeCallbacks(scrollStep);
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
		}
		// A release the detector did not consume as a fling settles the wheel at once; after a
		// fling, scrollStep calls justify when the fling ends.
		if (!gestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP) {
			justify();
		}
		return true;
	}

	/** Fills the items layout with the items around the current one, reusing dropped views. */
	private void rebuildItems() {
		if (itemsLayout == null) {
			itemsLayout = new LinearLayout(getContext());
			itemsLayout.setOrientation(LinearLayout.VERTICAL);
		}
		recycleItems();
		if (viewAdapter == null) {
			return;
		}
		// visibleItems / 2 + 1 rows are built on each side, plus one on the side the offset
		// reveals; 5 visible rows, current 10 and offset 15 give rows 6 to 13.
		int addItems = visibleItems / 2 + 1;
		int first = currentItem - addItems;
		if (scrollingOffset > 0) {
			first--;
		}
		int last = currentItem + addItems;
		if (scrollingOffset < 0) {
			last++;
		}
		firstItem = first;
		for (int i = first; i <= last; i++) {
			itemsLayout.addView(getItemView(i));
		}
		// Every row (spacers included) is as high as the highest item, so rows stay aligned
		// when the current item is drawn larger.
		itemHeight = 0;
		for (int i = 0; i < itemsLayout.getChildCount(); i++) {
			View v = itemsLayout.getChildAt(i);
			if (v.getTag() != EMPTY) {
				v.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
						MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				itemHeight = Math.max(itemHeight, v.getMeasuredHeight());
			}
		}
		for (int i = 0; i < itemsLayout.getChildCount(); i++) {
			itemsLayout.getChildAt(i).setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
		}
	}

	private void recycleItems() {
		if (itemsLayout == null) {
			return;
		}
		for (int i = 0; i < itemsLayout.getChildCount(); i++) {
			View v = itemsLayout.getChildAt(i);
			if (v.getTag() != EMPTY) {
				recycle.add(v);
			}
		}
		itemsLayout.removeAllViews();
	}

	private static final Object EMPTY = new Object();

	private View getItemView(int index) {
		int count = viewAdapter.getItemsCount();
		// A cyclic wheel wraps the index, so count 12 and index -2 give 10; a plain wheel leaves
		// it out of range, and a spacer is made instead.
		if (count > 0 && isCyclic) {
			while (index < 0) {
				index += count;
			}
			index %= count;
		}
		View view = null;
		if (index >= 0 && index < count) {
			view = viewAdapter.getItem(index, recycle.isEmpty() ? null : recycle.remove(0), itemsLayout);
		}
		if (view == null) {
			view = viewAdapter.getEmptyItem(null, itemsLayout);
		}
		if (view == null) {
			// Space for the positions before the first and after the last item.
			view = new View(getContext());
			view.setTag(EMPTY);
		}
		return view;
	}
}
