/*
 * Passes every scroll change of the view on to the single listener set with setScrollViewListener,
 * with the view itself as the first argument.
 */
package com.evsabex.ismartandroid2.ui.widge;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * HorizontalScrollView that reports its scroll offsets.
 */
public class MyHorizontalScrollView extends HorizontalScrollView {

	private ScrollViewListener scrollViewListener;

	public interface ScrollViewListener {
		void onScrollChanged(MyHorizontalScrollView scrollView, int l, int t, int oldl, int oldt);
	}

	public MyHorizontalScrollView(Context context) {
		super(context);
	}

	public MyHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollViewListener(ScrollViewListener scrollViewListener) {
		this.scrollViewListener = scrollViewListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Runs after the superclass has handled the change; l and t are the new scroll offsets,
		// oldl and oldt the previous ones.
		if (scrollViewListener != null) {
			scrollViewListener.onScrollChanged(this, l, t, oldl, oldt);
		}
	}
}
