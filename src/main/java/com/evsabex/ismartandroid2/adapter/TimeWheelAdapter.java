/*
 * Supplies a list of time strings to a wheel picker. Each row is inflated from item_wheel with its
 * text placed in the tempValue view, and the count and text come straight from the list passed to
 * setData.
 */
package com.evsabex.ismartandroid2.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.ui.widget.wheel.AbstractWheelTextAdapter;

import java.util.List;

public class TimeWheelAdapter extends AbstractWheelTextAdapter {

	private List<String> mTimeList;
	private Context context;

	public TimeWheelAdapter(Context context) {
		super(context, R.layout.item_wheel);
		this.context = context;
		setItemTextResource(R.id.tempValue);
	}

	/**
	 * Must be called before the wheel asks for a count or text, because both read mTimeList
	 * without a null check.
	 */
	public void setData(List<String> timeList) {
		this.mTimeList = timeList;
	}

	@Override
	public View getItem(int index, View cachedView, ViewGroup parent) {
		return super.getItem(index, cachedView, parent);
	}

	@Override
	public int getItemsCount() {
		return mTimeList.size();
	}

	@Override
	public CharSequence getItemText(int index) {
		return mTimeList.get(index);
	}

    /**
     * @param time 要查找的时间文本
     * @return 在列表中的位置，未找到时返回 -1
     */
    public int getCurIndex(String time) {
        // Exact, case-sensitive match with no trimming; the first occurrence wins.
        for (int i = 0; i < mTimeList.size(); i++) {
            if (mTimeList.get(i).equals(time)) {
                return i;
            }
        }
        return -1;
    }
}
