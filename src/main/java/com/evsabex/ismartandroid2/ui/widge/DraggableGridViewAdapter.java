/*
 * Abstract base for a draggable grid's adapter: subclasses supply the item count and the views,
 * while this class holds the item list and an update flag that notifyDataSetChanged sets and
 * callers read or clear through isNeedUpdate and setNeedUpdate.
 */
package com.evsabex.ismartandroid2.ui.widge;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class DraggableGridViewAdapter<E> {
	protected List<E> mItems;
	/**
	 * Starts true, so the first check reports that an update is needed.
	 */
	private boolean mNeedUpdate = true;
	public abstract int getCount();

	public abstract View getView(int position, View convertView, ViewGroup scope);
	public abstract View getStateView(int position,View v);
	public abstract boolean setSelect(int position, View convertView);


	
	public void notifyDataSetChanged() {
		mNeedUpdate = true;
	}
	
	public boolean isNeedUpdate() {
		return mNeedUpdate;
	}
	
	public void setNeedUpdate(boolean needUpdate) {
		mNeedUpdate = needUpdate;
	}
	
	public void setItemData(List<E> list) {
		// This does not set the update flag, so call notifyDataSetChanged afterwards.
		mItems = list;
	}
	
	public List<E> getItemData() {
		return mItems;
	}
}
