package com.evsabex.ismartandroid2.ui.widge;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ImageView;

/**
 * Touch listener of a {@link DragSortListView}: a finger put down on a row's drag handle (the
 * view dragHandleId in the row, or the whole row when it is 0) and moved starts dragging that
 * row; it also makes the float view (by default a picture of the row).
 */
public class DragSortController implements View.OnTouchListener {

	private final DragSortListView mDslv;
	private final int mDragHandleId;
	private final int mTouchSlop;
	private int mHitPos = AdapterView.INVALID_POSITION;
	private int mDownX;
	private int mDownY;
	private final Rect mTempRect = new Rect();

	public DragSortController(DragSortListView dslv) {
		this(dslv, 0, 0, 0);
	}

	/** dragInitMode and removeMode: the screens use 0 (drag once the finger moves, no removal). */
	public DragSortController(DragSortListView dslv, int dragHandleId, int dragInitMode, int removeMode) {
		mDslv = dslv;
		mDragHandleId = dragHandleId;
		mTouchSlop = ViewConfiguration.get(dslv.getContext()).getScaledTouchSlop();
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = (int) ev.getX();
				mDownY = (int) ev.getY();
				mHitPos = startDragPosition(ev);
				break;
			case MotionEvent.ACTION_MOVE:
				// A drag starts only from a down on a handle followed by a vertical move past the
				// touch slop. mHitPos is reset so that one gesture starts at most one drag.
				if (mHitPos != AdapterView.INVALID_POSITION && !mDslv.isDragging()
						&& Math.abs((int) ev.getY() - mDownY) > mTouchSlop) {
					mDslv.startDrag(mHitPos, mDownY);
					mHitPos = AdapterView.INVALID_POSITION;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mHitPos = AdapterView.INVALID_POSITION;
				break;
			default:
				break;
		}
		// Returns false so that the list goes on handling the touch (scroll, click) until a drag
		// starts.
		return false;
	}

	/** The row a drag would start from for this down event, or -1 for none. */
	public int startDragPosition(MotionEvent ev) {
		return dragHandleHitPosition(ev);
	}

	/** The row whose drag handle is under the event, or -1. */
	public int dragHandleHitPosition(MotionEvent ev) {
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		int touchPos = mDslv.pointToPosition(x, y);
		int headers = mDslv.getHeaderViewsCount();
		int footers = mDslv.getFooterViewsCount();
		// Header and footer rows never start a drag. The position returned has the header count
		// taken off.
		if (touchPos == AdapterView.INVALID_POSITION || touchPos < headers
				|| touchPos >= mDslv.getCount() - footers) {
			return AdapterView.INVALID_POSITION;
		}
		View item = mDslv.getChildAt(touchPos - mDslv.getFirstVisiblePosition());
		View handle = mDragHandleId == 0 ? item : item.findViewById(mDragHandleId);
		if (handle == null) {
			return AdapterView.INVALID_POSITION;
		}
		handle.getDrawingRect(mTempRect);
		// The handle's rect is moved into list coordinates so it can be compared with the touch
		// point.
		mDslv.offsetDescendantRectToMyCoords(handle, mTempRect);
		return mTempRect.contains(x, y) ? touchPos - headers : AdapterView.INVALID_POSITION;
	}

	/** A picture of the row at position. */
	public View onCreateFloatView(int position) {
		// position is an adapter position, so the header count is added back before the first
		// visible position is taken off.
		View row = mDslv.getChildAt(position + mDslv.getHeaderViewsCount() - mDslv.getFirstVisiblePosition());
		// A zero-size bitmap cannot be created; null means no drag.
		if (row == null || row.getWidth() == 0 || row.getHeight() == 0) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
		row.draw(new Canvas(bitmap));
		ImageView image = new ImageView(mDslv.getContext());
		image.setImageBitmap(bitmap);
		return image;
	}

	/** Called as the float view moves; position is its top left, touch the finger. */
	public void onDragFloatView(View floatView, Point position, Point touch) {
	}

	public void onDestroyFloatView(View floatView) {
	}
}
