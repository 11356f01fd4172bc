/*
 * Puts an older wheel interface on top of the view-adapter wheel. setAdapter wraps a WheelAdapter
 * in a text adapter, and setLabel appends a label to the current item's text. Changing listeners
 * of the older type are wrapped so that they receive this view.
 */
package com.evsabex.ismartandroid2.ui.widge;

import android.content.Context;
import android.util.AttributeSet;

import com.evsabex.ismartandroid2.ui.widget.wheel.AbstractWheelTextAdapter;

/**
 * The first wheel (text adapter and a label after the current value), drawn and scrolled by the
 * view-adapter wheel of ui.widget.wheel.
 */
public class WheelView extends com.evsabex.ismartandroid2.ui.widget.wheel.WheelView {

	private WheelAdapter adapter;
	private String label;

	public WheelView(Context context) {
		super(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public WheelAdapter getAdapter() {
		return adapter;
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		setViewAdapter(new AbstractWheelTextAdapter(getContext()) {
			@Override
			protected CharSequence getItemText(int index) {
				// The adapter field is read on every call, so the wrapper always reflects the
				// adapter most recently stored by setAdapter.
				String item = WheelView.this.adapter.getItem(index);
				// The label follows the value of the current item only.
				return label != null && index == getCurrentItem() ? item + " " + label : item;
			}

			@Override
			public int getItemsCount() {
				return WheelView.this.adapter.getItemsCount();
			}
		});
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String newLabel) {
		label = newLabel;
		// The wheel is redrawn so that the current item's text picks up the new label.
		invalidateWheel(false);
	}

	public void addChangingListener(final OnWheelChangedListener listener) {
		addChangingListener(new com.evsabex.ismartandroid2.ui.widget.wheel.OnWheelChangedListener() {
			@Override
			public void onChanged(com.evsabex.ismartandroid2.ui.widget.wheel.WheelView wheel, int oldValue, int newValue) {
				// The listener gets this view rather than the base wheel, so it can reach
				// getAdapter and getLabel.
				listener.onChanged(WheelView.this, oldValue, newValue);
			}
		});
	}
}
