package com.evsabex.ismartandroid2.ui.widget.wheel;

import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * After each wheel change, reads the text of the current item. It enlarges every adapter text view
 * whose text matches it to 24 and sets the rest to 14. The sizes are compared by text, not by
 * index.
 */
public class DefaultWheelChangedListener implements
		OnWheelChangedListener {

	private AbstractWheelTextAdapter mAdapter;

	public DefaultWheelChangedListener(AbstractWheelTextAdapter mAdapter) {
		super();
		this.mAdapter = mAdapter;
	}

	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		int currentItem = wheel.getCurrentItem();
		// getItemText's result is cast to String.
		String currentText = (String) mAdapter.getItemText(currentItem);
		setTextviewSize(currentText, mAdapter);
	}

	public void setTextviewSize(String currentText, AbstractWheelTextAdapter adapter) {
		ArrayList<View> arrayList = adapter.getTestViews();
		int size = arrayList.size();
		String currentTextTemp;
		for (int i = 0; i < size; i++) {
			// Every view from getTestViews is cast to TextView.
			TextView textvew = (TextView) arrayList.get(i);
			currentTextTemp = textvew.getText().toString();
			// Matching is by text, so items with duplicate text are all enlarged.
			if (currentText.equals(currentTextTemp)) {
				textvew.setTextSize(24);
			} else {
				textvew.setTextSize(14);
			}
		}
	}
}
