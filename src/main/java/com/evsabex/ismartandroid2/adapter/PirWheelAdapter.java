/*
 * Wheel adapter with three fixed entries, the low, middle and high sensitivity strings in that
 * order, so index 0 is low, 1 is mid and 2 is high. The entries are read from resources once, in
 * the constructor.
 */
package com.evsabex.ismartandroid2.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.ui.widget.wheel.AbstractWheelTextAdapter;

import java.util.ArrayList;
import java.util.List;

public class PirWheelAdapter extends AbstractWheelTextAdapter {
    private List<String> mPirList;
    private Context context;

    public PirWheelAdapter(Context context) {
        super(context, R.layout.item_wheel);
        this.context = context;
        // context must be assigned before this call, because initData reads its strings through
        // it.
        mPirList = initData();
        setItemTextResource(R.id.tempValue);
    }
    
    private List<String> initData() {
        List<String> pirList_data = new ArrayList<String>();
        pirList_data.add(context.getString(R.string.cat_sen_low));
        pirList_data.add(context.getString(R.string.cat_sen_mid));
        pirList_data.add(context.getString(R.string.cat_sen_high));
        return pirList_data;
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        return super.getItem(index, convertView, parent);
    }

    @Override
    public int getItemsCount() {
        return mPirList.size();
    }

    @Override
    public CharSequence getItemText(int index) {
        // Valid only for indices 0 to 2; any other index throws.
        return mPirList.get(index);
    }
}
