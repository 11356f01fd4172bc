/*
 * Wheel adapter whose entries are the rooms returned by RoomManager, in that order. Names carrying
 * the resource prefix are replaced with localized text.
 */
package com.evsabex.ismartandroid2.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.model.Room;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.ui.widget.wheel.AbstractWheelTextAdapter;

import java.util.List;

public class RoomAdapter extends AbstractWheelTextAdapter {
    
    private List<Room> mRoomList;
    private Context mCtx;

    public RoomAdapter(Context ctx) {
        super(ctx, R.layout.item_wheel);
        setItemTextResource(R.id.tempValue);
        // The room list is fetched once here, so wheel index i always refers to mRoomList.get(i).
        mRoomList = RoomManager.getInstance(ctx).getRooms();
        mCtx = ctx;
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        return super.getItem(index, convertView, parent);
    }

    @Override
    public int getItemsCount() {
        return mRoomList.size();
    }
   
    @Override
    protected CharSequence getItemText(int index) {
        // The room name must not be null, since startsWith is called on it directly.
        String name = mRoomList.get(index).getName();
        // Room names with the "ixdelor_" prefix are resource names and are turned into localized
        // text.
        if(name.startsWith("ixdelor_")){
            name = SystemUtil.getStringByName(mCtx, name);
        }
        return name;
    }
    
}
