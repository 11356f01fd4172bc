package com.evsabex.ismartandroid2.ui.widget.wheel;

import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * When scrolling finishes, enlarges to 24 the adapter text views whose text matches the current
 * item, and sets the others to 14. Scroll start does nothing.
 */
public class DefaultWheelScrollListener implements OnWheelScrollListener {
	AbstractWheelTextAdapter mAdapter;

	public DefaultWheelScrollListener(AbstractWheelTextAdapter mAdapter) {
		super();
		this.mAdapter = mAdapter;
	}

	@Override
	public void onScrollingStarted(WheelView wheel) {
	}

	@Override
	public void onScrollingFinished(WheelView wheel) {
		String currentText = (String) mAdapter.getItemText(wheel.getCurrentItem());
		setTextviewSize(currentText, mAdapter);
	}

	/**
	 * Static, so other code can apply the same sizing without a listener instance.
	 */
	public static void setTextviewSize(String currentText, AbstractWheelTextAdapter adapter) {
		ArrayList<View> arrayList = adapter.getTestViews();
		int size = arrayList.size();
		String currentTextTemp;
		for (int i = 0; i < size; i++) {
			TextView textvew = (TextView) arrayList.get(i);
			currentTextTemp = textvew.getText().toString();
			// Equal text means enlarged, so duplicate items all grow; currentText must not be
			// null.
			if (currentText.equals(currentTextTemp)) {
				textvew.setTextSize(24);
			} else {
				textvew.setTextSize(14);
			}
		}
	}
}
