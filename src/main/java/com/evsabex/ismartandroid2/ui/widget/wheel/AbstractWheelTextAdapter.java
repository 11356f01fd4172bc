/*
 * Turns adapter indexes into text rows for a wheel. getItem reuses the given view or creates one,
 * either a bare TextView for TEXT_VIEW_ITEM_RESOURCE or an inflated layout. It then finds the text
 * view inside the row and fills it from the subclass's getItemText. The row at currentIndex gets
 * the larger text size, and each filled text view is remembered in testViews so outside code can
 * resize it later.
 */
package com.evsabex.ismartandroid2.ui.widget.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Text adapter for the wheel: builds item views from a layout (or a plain TextView) and keeps
 * the created text views so the wheel listeners can enlarge the current item.
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

	/** Item resource meaning "a plain TextView". */
	public static final int TEXT_VIEW_ITEM_RESOURCE = -1;
	/**
	 * Zero means no resource: getView creates nothing, and getTextView uses the row itself only
	 * when the row is a TextView.
	 */
	protected static final int NO_RESOURCE = 0;
	/**
	 * These go to TextView.setTextSize(float), so they are scale-independent pixels: 24 for the
	 * row at currentIndex and 14 for every other row.
	 */
	private static final int CURRENT_TEXT_SIZE = 24;
	private static final int TEXT_SIZE = 14;

	protected Context context;
	protected LayoutInflater inflater;
	protected int itemResourceId;
	protected int itemTextResourceId;
	/**
	 * -1 matches no valid index, so no row is enlarged until this is set.
	 */
	private int currentIndex = -1;
	/**
	 * Each distinct text view filled so far, added once because of the contains check; nothing
	 * here clears it.
	 */
	private final ArrayList<View> testViews = new ArrayList<View>();
	private List<DataSetObserver> datasetObservers;

	protected AbstractWheelTextAdapter(Context context) {
		this(context, TEXT_VIEW_ITEM_RESOURCE);
	}

	protected AbstractWheelTextAdapter(Context context, int itemResource) {
		this.context = context;
		this.itemResourceId = itemResource;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	protected abstract CharSequence getItemText(int index);

	public void setItemResource(int itemResourceId) {
		this.itemResourceId = itemResourceId;
	}

	public void setItemTextResource(int itemTextResourceId) {
		this.itemTextResourceId = itemTextResourceId;
	}

	/** The item shown large when the wheel first draws it. */
	public void setCurrentIndex(int currentIndex) {
		this.currentIndex = currentIndex;
	}

	public ArrayList<View> getTestViews() {
		return testViews;
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		// Out-of-range indexes give null, and WheelView then falls back to getEmptyItem or a blank
		// spacer.
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		if (convertView == null) {
			convertView = getView(itemResourceId, parent);
		}
		TextView textView = getTextView(convertView, itemTextResourceId);
		if (textView != null) {
			CharSequence text = getItemText(index);
			textView.setText(text == null ? "" : text);
			// Only the bare TextView gets default styling; an inflated layout keeps its own colour
			// and gravity.
			if (itemResourceId == TEXT_VIEW_ITEM_RESOURCE) {
				textView.setTextColor(Color.BLACK);
				textView.setGravity(Gravity.CENTER);
				textView.setLines(1);
			}
			// A recycled view has its size set again here, so a row that was enlarged shrinks back
			// when it is reused for another index.
			textView.setTextSize(index == currentIndex ? CURRENT_TEXT_SIZE : TEXT_SIZE);
			if (!testViews.contains(textView)) {
				testViews.add(textView);
			}
		}
		return convertView;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		// WheelView calls this with a null view, so it gets null back and adds its own blank
		// spacer.
		return convertView;
	}

	private TextView getTextView(View view, int textResource) {
		if (textResource == NO_RESOURCE && view instanceof TextView) {
			return (TextView) view;
		}
		// With a text resource id, the text view is looked up inside the row; when it is absent,
		// getItem skips filling it.
		return textResource != NO_RESOURCE ? (TextView) view.findViewById(textResource) : null;
	}

	private View getView(int resource, ViewGroup parent) {
		if (resource == NO_RESOURCE) {
			return null;
		}
		if (resource == TEXT_VIEW_ITEM_RESOURCE) {
			return new TextView(context);
		}
		return inflater.inflate(resource, parent, false);
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		if (datasetObservers == null) {
			datasetObservers = new LinkedList<DataSetObserver>();
		}
		datasetObservers.add(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		if (datasetObservers != null) {
			datasetObservers.remove(observer);
		}
	}
}
