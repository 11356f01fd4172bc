/*
 * Horizontal scroll container that works as a swipe-to-reveal menu. When a drag ends, it snaps
 * fully closed or fully open by the width of the child named through setMenuId. Opening notifies
 * the registered listener, and hideMenu scrolls back to the start.
 */
package com.evsabex.ismartandroid2.ui.widge;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class MenuHorizontalScrollView extends HorizontalScrollView {

	private int menuId;
	private int menuWidth;
	private MenuHorizontalScrollViewListener mListener;
	private int x;
	private int y;
	
	private static final String TAG = "MenuHorizontalScrollView";
	
	public interface MenuHorizontalScrollViewListener {
		void onShowMenu(MenuHorizontalScrollView menuView);
	}

	public MenuHorizontalScrollView(Context context) {
		super(context);
	}

	public MenuHorizontalScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public MenuHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		super.onTouchEvent(ev);
		// On release the scroll offset is compared with half the menu width. With a 200 px menu,
		// an offset of 99 snaps closed and an offset of 100 snaps open.
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			int curScroll = this.getScrollX();// 当前水平滚动偏移

			// The width is measured once, on the first release after layout, and setMenuId must be
			// called before then.
			if (menuWidth == 0) {
				menuWidth = this.findViewById(menuId).getWidth();
			}

			if (curScroll < menuWidth / 2) {
				this.smoothScrollTo(0, 0);
			} else {
				this.smoothScrollTo(menuWidth, 0);
				if (mListener != null) {
					mListener.onShowMenu(this);
				}
			}

		}
		// After the superclass handles the scroll, returning true consumes every event, moves
		// included.
		return true;
	}

	public void setMenuId(int menuId) {
		this.menuId = menuId;
	}

	public void setListener(MenuHorizontalScrollViewListener listener) {
		this.mListener = listener;
	}

	public void hideMenu() {
		this.smoothScrollTo(0, 0);
	}

}
