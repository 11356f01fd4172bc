/*
 * Feeds a wheel picker with gateways. setData keeps only each gateway's MAC address. Each row
 * shows the name of the device RoomManager finds for that MAC, or an empty string if none is
 * found. getCurIndex and getMac convert between a MAC and a wheel position, so setData has to run
 * before the wheel reads any items.
 */
package com.evsabex.ismartandroid2.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.RouterGatewayInfo;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.ui.widget.wheel.AbstractWheelTextAdapter;

import java.util.ArrayList;
import java.util.List;

public class RouterGatewayIFTTTWheelAdapter extends AbstractWheelTextAdapter {
    private Context context;
    private List<String> mIftttList;

    public RouterGatewayIFTTTWheelAdapter(Context context) {
        super(context, R.layout.item_wheel);
        this.context = context;
        setItemTextResource(R.id.tempValue);
        mIftttList = new ArrayList<String>();
    }

    /**
     * Replaces the previous list and keeps the input order; the wheel is not told of the change
     * here.
     */
    public void setData(List<RouterGatewayInfo> gatewayList) {
        mIftttList.clear();
        for (RouterGatewayInfo info : gatewayList) {
            mIftttList.add(info.getMac());
        }

    }

    @Override
    public View getItem(int index, View cachedView, ViewGroup parent) {
        return super.getItem(index, cachedView, parent);
    }

    @Override
    public int getItemsCount() {
        return mIftttList.size();
    }

    @Override
    public CharSequence getItemText(int index) {
        Device device = RoomManager.getInstance(context).searchDevice(mIftttList.get(index));
        return device != null ? device.getName() : "";
    }

    /**
     * Compares without regard to case and never stops early, so if a MAC repeats, the last
     * matching index is returned; returns -1 when nothing matches.
     */
    public int getCurIndex(String mac) {
        int pos = -1;
        for (int i = 0; i < mIftttList.size(); i++) {
            if (mIftttList.get(i).equalsIgnoreCase(mac)) {
                pos = i;
            }
        }
        return pos;
    }

    public String getMac(int pos) {
        return mIftttList.get(pos);
    }
}
