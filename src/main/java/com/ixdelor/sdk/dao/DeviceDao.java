/*
 * Turns one row of the "device" table into a Device model. It chooses the DeviceGroup subclass for
 * one specific device type, so groups and single devices are read from the same table. initData
 * adds no seed rows.
 */
package com.ixdelor.sdk.dao;

import android.content.Context;
import android.database.Cursor;

import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.DeviceGroup;
import com.ixdelor.ismartandroid2.model.DeviceInfo;

public class DeviceDao extends AbstractDao<DeviceInfo> {
	public DeviceDao(Context context) {
		super(context);
		tableName = "device";
	}

	@Override
	public Device parseItem(Cursor cursor) {
		// Every column read here must be in the query result, because getColumnIndex returns -1
		// for an absent column and the getter that follows then fails. The cursor is read at its
		// current row and never moved, so the caller must position it first.
		int deviceType = cursor.getInt(cursor.getColumnIndex("devicetype"));
		int ver = cursor.getInt(cursor.getColumnIndex("ver"));
		String addr = cursor.getString(cursor.getColumnIndex("addr"));
		String name = cursor.getString(cursor.getColumnIndex("name"));
		Device d;
		// A devicetype of 0xF720 (61216 in decimal) becomes a DeviceGroup. Every other value,
		// including 0, becomes a plain Device.
		if (deviceType == 0xF720) {
			d = new DeviceGroup(name, deviceType, ver, addr);
		} else {
			d = new Device(name, deviceType, ver, addr);
		}

		d.setOrders(cursor.getInt(cursor.getColumnIndex("orders")));
		d.setRoomId(cursor.getInt(cursor.getColumnIndex("roomId")));
		d.setVisible(cursor.getInt(cursor.getColumnIndex("visible")));
		d.setId(cursor.getInt(cursor.getColumnIndex("id")));
		d.setSystemid(cursor.getString(cursor.getColumnIndex("systemid")));
		d.setRctype(cursor.getString(cursor.getColumnIndex("rctype")));
		d.setIcon(cursor.getString(cursor.getColumnIndex("icon")));
		d.setDevAlias(cursor.getString(cursor.getColumnIndex("devAlias")));
		return d;

	}

    @Override
    public void initData() {

    }

}
