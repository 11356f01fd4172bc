/*
 * Maps one row of the "deviceGroup" table to a Group model, linking a main device id to a member
 * device id along with a device type and an order value. initData adds no seed rows.
 */
package com.ixdelor.sdk.dao;

import android.content.Context;
import android.database.Cursor;

import com.ixdelor.ismartandroid2.model.Group;

public class DeviceGroupDao extends AbstractDao<Group> {
    public DeviceGroupDao(Context context){
        super(context);
        tableName = "deviceGroup";
    }

    @Override
    public Group parseItem(Cursor cursor) {
        Group item = new Group();
        item.setDeviceType(cursor.getInt(cursor.getColumnIndex("deviceType")));
        item.setId(cursor.getInt(cursor.getColumnIndex("id")));
        item.setMainDevId(cursor.getInt(cursor.getColumnIndex("mainDevId")));
        item.setMemberDevId(cursor.getInt(cursor.getColumnIndex("memberDevId")));
        // The column is named "orders" while the setter is setOrder, so renaming either side must
        // keep this pairing in step.
        item.setOrder(cursor.getInt(cursor.getColumnIndex("orders")));
        return item ;
    }

    @Override
    public void initData() {

    }
}
